package com.artifex.mupdfdemo;

/**
 * A text search over a document: execute starts from displayPage, or one step past searchPage
 * when that is not -1, and reports through onTextFound or onTextNotFound.
 */
public interface ISearchTask {
    void onTextFound(SearchTaskResult result);

    void onTextNotFound(String query);

    void execute(String text, int direction, int displayPage, int searchPage);

    void stop();
}
