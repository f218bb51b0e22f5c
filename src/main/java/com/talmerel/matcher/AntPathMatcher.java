package com.talmerel.matcher;

/**
 * Matches Ant-style path patterns (?, * and **); the work is handed on to Spring's AntPathMatcher.
 */
public class AntPathMatcher extends org.springframework.util.AntPathMatcher implements PathMatcher {
}
