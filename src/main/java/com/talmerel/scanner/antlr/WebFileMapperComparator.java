/*
 * Orders mapping blocks by the start index of their start token, ascending.
 */
package com.talmerel.scanner.antlr;

import java.util.Comparator;

class WebFileMapperComparator implements Comparator<WebFileMapper> {

     @Override
     public int compare(WebFileMapper first, WebFileMapper second) {
          return first.getStartToken().getStartIndex() - second.getStartToken().getStartIndex();
     }

}
