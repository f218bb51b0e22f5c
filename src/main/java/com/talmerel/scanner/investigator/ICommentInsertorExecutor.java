/*
 * Declares callbacks that insert text at an offset or replace a start–end range.
 */
package com.talmerel.scanner.investigator;

public interface ICommentInsertorExecutor
{
    public void insert(String text, int offset);
    public void replaceRange(String text, int start, int end);
}
