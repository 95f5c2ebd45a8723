package com.altelin.common.reports.dashboard.data;

/** A chapter or topic of the report: its name, the number of test attempts in it and their average score (%). */
public class TestGroup {

    public String name;
    public int avg;
    public int totalTests;

    public TestGroup(String name) {
        this.name = name;
    }
}
