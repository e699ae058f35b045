/*
 * Stand-in for the library server, which cannot be reached here. It answers the folio listing,
 * with its last-modified date, from the library file library.json beside this class.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryServer {

    @Inject
    public LibraryServer() {}

    /**
     * @return {"lastModified": "...", "folios": [{...}, ...]}
     */
    public JSONObject getFolioListing() throws IOException, JSONException {
        InputStream in = LibraryServer.class.getResourceAsStream("library.json");
        if (in == null)
            throw new IOException("library.json not found");
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
