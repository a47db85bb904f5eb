/*
 * Checks the BulBul pack parser on JSON files written to a temporary folder. A pack object comes
 * back as text that reparses with its fields. A top-level array, truncated JSON and a missing file
 * each give null.
 */
package quamerex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BulBulActivitiesParserTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a fresh temporary file and returns its absolute path for the
     * parser.
     */
    private String write(String json) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return file.getAbsolutePath();
    }

    @Test
    public void packJsonIsReadBackWithItsFields() throws Exception {
        String path = write("{\"id\":\"t1\",\"activity_sub_category\":\"Tap to Play\",\"editor_version\":\"2.0.0\","
                + "\"game_contents\":{\"total_puzzles_in_level\":1,\"puzzles_list\":[{\"id\":\"p1\"}]}}");
        JSONObject pack = (JSONObject) new JSONParser().parse(BulBulActivitiesParser.parse(path));
        assertEquals("Tap to Play", pack.get("activity_sub_category"));
        // json-simple reads whole numbers as Long, hence 1L.
        assertEquals(1L, ((JSONObject) pack.get("game_contents")).get("total_puzzles_in_level"));
        // Both sides are trimmed, so the comparison ignores leading and trailing whitespace the
        // reader may add or drop.
        assertEquals(BulBulActivitiesParser.convertFileToString(path).trim(),
                new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").trim());
    }

    @Test
    public void aTopLevelArrayOrBrokenFileGivesNull() throws Exception {
        assertNull(BulBulActivitiesParser.parse(write("[{\"id\":\"t1\"}]")));
        assertNull(BulBulActivitiesParser.parse(write("{\"id\":")));
        assertNull(BulBulActivitiesParser.parse(new File(dir.getRoot(), "missing.json").getPath()));
    }
}
