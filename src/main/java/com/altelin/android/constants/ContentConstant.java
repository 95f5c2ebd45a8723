package com.altelin.android.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The content classes of a book's table of contents: the text of the "class" column of the
 * content rows, and the type each one stands for.
 */
public class ContentConstant {

    public enum ContentTypes {
        LIVE_PAGE("live-page"),
        HEADER("header"),
        THIRD_PARTY("thirdparty"),
        VIDEO_LECTURE("video-lecture"),
        ANIMATION("animation"),
        TSP("tsp"),
        ACTIVITY("activity"),
        CONCEPT_MAP("concept-map"),
        WEBLINK("weblink"),
        TEXT_BOOK("text-book"),
        AUDIO("audio"),
        IMAGE_GALLERY("image-gallery"),
        GLOSSARY("glossary"),
        EPUB("epub"),
        IC_FLASHCARD("ic-flashcard"),
        IC_IMAGE_GALLERY("ic-imagegallery"),
        IC_CONCEPT_MAP("ic-conceptmap"),
        IC_MATCH_THE_ITEM("ic-matchtheitem"),
        IC_NAME_THE_IMAGE("ic-nametheimage"),
        POWER_POINT("power-point"),
        SUMMARY("summary"),
        KNOW_DISCOVERY("know-discovery"),
        LEARN_OBJECTIVES("learn-objectives"),
        ADDITIONAL_RESOURCE("additional-resource"),
        WORKSHEET("worksheet"),
        CLASSROOM_QUESTIONS("classroom-questions"),
        HOMEWORK("homework"),
        MODEL_PAPER("model-paper"),
        SELF_ASSESS("self-assess"),
        EXAM_PRACTICE("exam-practice"),
        ZOOM_IN("zoom-in"),
        FACULTY_NOTES("faculty-notes"),
        PRACTICE_QUESTIONS("practice-questions"),
        QUESTION("question"),
        ASSESSMENT_QUIZ("assessment-quiz"),
        ASSESSMENT_PRACTICE_TESTS("assessment-practice-tests"),
        ASSESSMENT_SUBJECTIVE_TESTS("assessment-subjective-test"),
        ASSESSMENT_MOCK("assessment-mock"),
        ASSESSMENT_IIT("assessment-iit"),
        ASSESSMENT_INSTITUTE_TESTS("assessment-insti-tests");

        /** The text of the class column. */
        public final String value;

        ContentTypes(String value) {
            this.value = value;
        }
    }

    /** The content type for each class column text. */
    public static final Map<String, ContentTypes> CONTENT_TYPES_MAP;

    static {
        Map<String, ContentTypes> map = new HashMap<String, ContentTypes>();
        for (ContentTypes type : ContentTypes.values()) {
            map.put(type.value, type);
        }
        CONTENT_TYPES_MAP = Collections.unmodifiableMap(map);
    }
}
