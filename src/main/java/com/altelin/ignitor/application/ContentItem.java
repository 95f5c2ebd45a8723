package com.altelin.ignitor.application;

/**
 * One node of a book's table of contents.
 */
public class ContentItem {
}
