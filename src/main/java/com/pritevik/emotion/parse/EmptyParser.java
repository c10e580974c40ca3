/*
 * Parser whose parseJson ignores its input and always returns null.
 */
package com.pritevik.emotion.parse;

public class EmptyParser extends BaseParser {

    @Override
    public Object parseJson(String json) {
        return null;
    }

}
