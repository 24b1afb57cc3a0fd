/*
 * Checks that ClickActionType.fromString reads the action from a bracketed or bare leading word in
 * any case, giving NONE for an unknown, empty or null input. Also checks that extractValue returns
 * the trimmed text after the bracket, or else after the first space, and gives "" when there is
 * none.
 */
package com.renrovio.chat.format;

import static com.renrovio.chat.format.ClickActionType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClickActionTypeTest {

    @Test
    void parsesBracketedAndBareFormsIgnoringCase() {
        assertEquals(RUN_COMMAND, fromString("[run] /spawn"));
        assertEquals(SUGGEST_COMMAND, fromString("  [SUGGEST] /msg x"));
        assertEquals(OPEN_URL, fromString("[Open] https://example.com"));
        assertEquals(COPY_TO_CLIPBOARD, fromString("[COPY] Steve"));
        // An explicit [NONE] gives NONE even when a value follows.
        assertEquals(NONE, fromString("[NONE] /spawn"));
        assertEquals(SUGGEST_COMMAND, fromString("suggest /msg"));
        assertEquals(RUN_COMMAND, fromString("RUN /spawn"));
        assertEquals(NONE, fromString("[TELEPORT] /spawn"));
        assertEquals(NONE, fromString(""));
        assertEquals(NONE, fromString(null));
    }

    @Test
    void valueFollowsTheBracketElseTheFirstSpace() {
        assertEquals("/spawn", extractValue("[RUN]   /spawn  "));
        assertEquals("/spawn", extractValue("[RUN]/spawn"));
        assertEquals("", extractValue("[RUN]"));
        assertEquals("/msg Steve", extractValue("SUGGEST /msg Steve"));
        assertEquals("", extractValue("RUN"));
        assertEquals("", extractValue(null));
    }
}
