package com.altelin.common.reports.dashboard.data;

/** A test attempt's row in the report: "name_attempt" and the score it got (%). */
public class TestLeaf {

    public String name;
    public int myScore;

    public TestLeaf(String name, int myScore) {
        this.name = name;
        this.myScore = myScore;
    }
}
