package com.dalleren.melronia.biz;

/**
 * Turns a service body into JSON text. The service sends plain JSON, so the body is the text;
 * null stays null.
 */
public class ResponseParser {

    public static String decode(String body) {
        return body;
    }
}
