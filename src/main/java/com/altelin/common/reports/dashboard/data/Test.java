package com.altelin.common.reports.dashboard.data;

/** One attempt of a test in the report: the item it was (content uri, class, name) and when it was submitted. */
public class Test {

    private final String uri;
    private final String classType;
    private final String name;
    private final long submitTime;

    /** submitTime in milliseconds. */
    public Test(String uri, String classType, String name, long submitTime) {
        this.uri = uri;
        this.classType = classType;
        this.name = name;
        this.submitTime = submitTime;
    }

    public String getUri() {
        return uri;
    }

    public String getClassType() {
        return classType;
    }

    public String getName() {
        return name;
    }

    /** When the attempt was submitted, in milliseconds. */
    public long getSubmitTime() {
        return submitTime;
    }
}
