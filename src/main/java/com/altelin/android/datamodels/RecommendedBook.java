package com.altelin.android.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended chapters of one book.
 */
public class RecommendedBook {

    public class ChapterInfo {
        public String displayName;
        public String guid;
    }

    public String bookId;

    public List<ChapterInfo> chaptersInfo = new ArrayList<ChapterInfo>();
}
