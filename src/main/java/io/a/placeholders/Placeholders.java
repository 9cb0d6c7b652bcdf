package io.a.placeholders;

public class Placeholders {

    private final static String[] charTable = { "" };

    private final static String[] emptyTriple = new String[] { "", "", "" };

}
