/*
 * Checks which sprites the atlases load at enable, and the console's /neachat sprites listing with
 * its case-insensitive filter, its 80-per-page paging and how it treats a number. It also checks
 * tab completion, which suggests atlases first, then categories and matches. Each test starts its
 * own TestServer and reads printed lines, either through line() or by counting fragments with
 * count().
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.count;
import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SpriteManager's skipping and search, /neachat sprites paging and its tab suggestions. */
class SpriteRulesTest {
    @TempDir
    File dir;

    private static final String NONE = "<red>✖ No se encontraron sprites";

    @Test
    void atlasesSkipLargeMissingnoAndItemsInBlocksAndSearchIgnoresCase() throws Exception {
        TestServer s = new TestServer(dir);
        // The enable log must report 44 sprites in blocks and 27 in gui, so the checks below are
        // expected to find no apple, missingno or hotbar entry.
        assertTrue(s.enableLog.contains("Atlas 'blocks' cargado: 44 sprites"), s.enableLog);
        assertTrue(s.enableLog.contains("Atlas 'gui' cargado: 27 sprites"), s.enableLog);
        assertTrue(s.run("console: /neachat sprites blocks apple").contains(NONE));
        assertTrue(s.run("console: /neachat sprites gui missingno").contains(NONE));
        assertTrue(s.run("console: /neachat sprites gui hotbar").contains(NONE));
        // "warning" matches exactly one gui sprite, and its click copies the full sprite tag.
        String out = s.run("console: /neachat sprites gui warning");
        assertTrue(out.contains("<gray>1 sprites") && out.contains("'<sprite:gui:dialog/warning_button>'"), out);
        // The filter ignores case: SWORD finds 6 items, and the header echoes the filter as typed.
        out = s.run("console: /neachat sprites items SWORD");
        assertTrue(out.contains("<gray>6 sprites") && out.contains("filtro: <white>SWORD"), out);
    }

    @Test
    void pagesHoldEightyAndClampANumericFilterTakenAsPage() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("console: /neachat sprites items");
        // With no filter, items spans two pages: page 1 holds 80 entries and links to page 2, with
        // no previous button.
        assertTrue(out.contains("Pág <white>1<gray>/<white>2") && out.contains("'/nwchat sprites items 2'"), out);
        assertTrue(count(out, "copy_to_clipboard:'<sprite:items:") == 80 && !out.contains("ANTERIOR"), out);
        // Page 3 is past the end and is clamped to page 2. Page 2 holds the last 29 entries, so
        // items has 80 + 29 = 109 sprites. A lone number is taken as the page, so no filter is
        // shown.
        out = s.run("console: /neachat sprites items 3");
        assertTrue(out.contains("Pág <white>2<gray>/<white>2") && out.contains("'/nwchat sprites items 1'"), out);
        assertTrue(count(out, "copy_to_clipboard:'<sprite:items:") == 29 && !out.contains("filtro") && !out.contains("SIGUIENTE"), out);
        // A negative page such as -4 is clamped up to page 1.
        assertTrue(s.run("console: /neachat sprites items -4").contains("Pág <white>1<gray>/<white>2"));
        // A filter followed by a number: ITEM matches more than 80 sprites, so page 7 clamps to 2
        // of 2, and the previous link keeps the filter.
        out = s.run("console: /neachat sprites items ITEM 7");
        assertTrue(out.contains("filtro: <white>ITEM") && out.contains("Pág <white>2<gray>/<white>2"), out);
        assertTrue(out.contains("'/nwchat sprites items ITEM 1'"), out);
        // 99999999999 is beyond int range, so it is taken as a filter rather than a page, and
        // nothing matches it.
        out = s.run("console: /neachat sprites items 99999999999");
        assertTrue(out.contains(NONE + " con filtro '<white>99999999999"), out);
        // Atlas names, unlike the filter, are matched exactly: "Items" is not found.
        assertTrue(s.run("console: /neachat sprites Items").contains("Atlas '<white>Items<red>' no encontrado"));
    }

    @Test
    void tabSuggestsAtlasesThenCategoriesAndUpToThirtyMatches() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Steve", "perm Steve neachat.admin.sprites");
        String all = line(s.run("tab Steve /neachat sprites "), "Steve tab");
        assertTrue(all.contains("items") && all.contains("gui") && all.contains("blocks"), all);
        assertEquals("[Steve tab] items", line(s.run("tab Steve /neachat sprites IT"), "Steve tab"));
        assertEquals("[Steve tab] hud", line(s.run("tab Steve /neachat sprites gui h"), "Steve tab"));
        String he = line(s.run("tab Steve /neachat sprites gui he"), "Steve tab");
        assertTrue(he.startsWith("[Steve tab] full half container") && he.endsWith(" checkmark"), he);
        String it = line(s.run("tab Steve /neachat sprites items it"), "Steve tab");
        // The line splits into 2 words for "[Steve tab]", then the category "item", then exactly
        // 30 matches, so matches stop at thirty.
        assertTrue(it.startsWith("[Steve tab] item apple ") && it.split(" ").length == 2 + 1 + 30, it);
        // An unknown atlas gives no suggestions; the prefix is still printed, so line() returns
        // just "[Steve tab] ".
        assertEquals("[Steve tab] ", line(s.run("tab Steve /neachat sprites nope ab"), "Steve tab"));
    }
}
