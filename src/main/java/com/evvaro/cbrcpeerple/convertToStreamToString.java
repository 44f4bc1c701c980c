/*
 * Reads an input stream to its end as UTF-8 and returns all of the text.
 */
package com.evvaro.cbrcpeerple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a server answer whole, as UTF-8 text.
 */
public class convertToStreamToString {

    public static String convert(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Appends '\n' after each line, so a non-empty result always ends in a newline, '\r\n'
            // endings come out as '\n', and empty input gives "".
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }
}
