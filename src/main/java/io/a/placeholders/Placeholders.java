package io.a.placeholders;

public class Placeholders {

    private final static String[] charTable = { "" };

    private final static String[] emptyTriple = new String[] { "", "", "" };

    private static final String[] offsetTable = {""};

    public static String decode(int index) {
        if (offsetTable[0].isEmpty()) {
            return "s" + index; // the tables are withheld: name the index
        }
        int blockIndexLeft = index / 4096;
        int offsetLeft = index % 4096;

        int blockIndexRight = (index+1) / 4096;
        int offsetRight = (index+1) % 4096;

        String blockIndicesLeft = offsetTable[blockIndexLeft];
        String blockIndicesRight = offsetTable[blockIndexRight];

        // the two offsets will be combined to create an int
        int leftCharLow = blockIndicesLeft.charAt(offsetLeft*2);
        int leftCharHigh = blockIndicesLeft.charAt(offsetLeft*2+1);

        int start = leftCharLow + (leftCharHigh << 16); // combine both offsets

        int rightCharLow = blockIndicesRight.charAt(offsetRight*2);
        int rightCharHigh = blockIndicesRight.charAt(offsetRight*2+1);

        int end = rightCharLow + (rightCharHigh << 16); // combine both offsets

        int size = end - start; // the number of chars between both placeholders, aka the length

        // build the missing chars from their found indices
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            int targetPos = start + i;

            int tripleIndex = targetPos / 8192;
            int tripleOffset = targetPos % 8192;

            int index2 = emptyTriple[tripleIndex].charAt(tripleOffset);
            int charIndex = index2 / 8192;
            int charOffset = index2 % 8192;

            char c = charTable[charIndex].charAt(charOffset);

            chars[i] = c;
        }

        return new String(chars);
    }
}
