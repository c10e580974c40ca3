/*
 * Feeds bodies the parsers can't read to the JSON parsers and checks that each returns a Result
 * with httpCode 602. For a pack that fails partway, it also checks which of the parsed parts are
 * still handed on.
 */
package com.pritevik.emotion.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritevik.emotion.download.DownloadManager.Result;
import com.pritevik.emotion.model.EmotionPack;
import com.pritevik.emotion.parse.BaseParser;
import com.pritevik.emotion.parse.CardListParser;
import com.pritevik.emotion.parse.EmotionResourceParser;
import com.pritevik.emotion.parse.RankJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A body the parsers can't read gives the error code 602 instead of a crash. */
@RunWith(RobolectricTestRunner.class)
public class ParserErrorTest {
    /**
     * parseJson returns Object, so the cast assumes every parser used here returns a Result.
     */
    static Result parse(BaseParser parser, String body) {
        return (Result) parser.parseJson(body);
    }

    @Test
    public void malformedBodiesGiveTheErrorCode() {
        // Bodies that fail at different depths: not JSON at all, a mood entry that is a number,
        // and a card object with only its id.
        String[] resources = {"<html>busy</html>", "{\"mood\":[3]}",
                "{\"mood\":[{\"mi\":0,\"scene\":[{\"si\":1,\"card\":[{\"ci\":5}]}]}]}"};
        for (String body : resources) {
            assertEquals(body, 602, parse(new EmotionResourceParser(), body).httpCode);
        }
        assertEquals(602, parse(new CardListParser(), "{\"mood\":[{\"mi\":0,\"scene\":[{\"si\":1,\"card\":[7]}]}]}").httpCode);
        assertEquals(602, parse(new RankJsonParser(), "{\"m\":[{\"mi\":0}]}").httpCode);
        assertEquals(602, parse(new RankJsonParser(), "{\"m\":[{\"mi\":0,\"s\":[],\"l\":[{\"n\":\"x\"}]}]}").httpCode);
    }

    @Test
    public void failedPackKeepsWhatWasReadWholeOnly() {
        // The deletion list is complete; the failure comes from the second mood entry, which is
        // the number 2.
        Result result = parse(new EmotionResourceParser(), "{\"ts\":9,\"del\":{\"cl\":[4]},\"mood\":[{\"mi\":0},2]}");
        assertEquals(602, result.httpCode);
        EmotionPack pack = (EmotionPack) result.data;
        // The deletions were read before the failure; no half-read mood, scene or card list is handed on.
        assertEquals(Arrays.asList(4), pack.getDeletedCardIds());
        assertNull(pack.getMoods());
        assertNull(pack.getCards());
    }
}
