/*
 * Checks WPTable, which keeps a single text in a database: a first read gives "", each setText
 * replaces the text, existTxt needs more than 20 characters, and a second WPTable object reads the
 * same stored text. It also checks existTable for a table that exists and one that does not.
 */
package bejo.sqlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WPTableTest {

    @Test
    public void keepsOneTextAndTheLastOneWins() {
        WPTable table = new WPTable(RuntimeEnvironment.getApplication());
        // Before any text is set, the read gives an empty string.
        assertEquals("", table.getText());
        table.setText("A short note");
        // Only a text of more than 20 characters counts as there.
        assertFalse(table.existTxt());
        table.setText("A text of more than twenty characters");
        assertEquals("A text of more than twenty characters", table.getText());
        assertTrue(table.existTxt());
        // Two writes still leave one row: setText replaces the text rather than adding one.
        assertEquals(1, table.db.select("select * from WPTable").size());
        // A second table object opens the same database.
        assertEquals("A text of more than twenty characters", new WPTable(RuntimeEnvironment.getApplication()).getText());
    }

    @Test
    public void existTableAnswersFalseForAMissingTable() {
        WPTable table = new WPTable(RuntimeEnvironment.getApplication());
        // A text is written first, so WPTable has been used before existTable is asked about it.
        table.setText("x");
        assertTrue(table.db.existTable("WPTable"));
        assertFalse(table.db.existTable("NoSuchTable"));
    }
}
