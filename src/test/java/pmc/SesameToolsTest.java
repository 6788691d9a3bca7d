/*
 * Integration tests that call each Sesame tool's results() method directly and check every store
 * change by reading it back through Sesameget. All triples share one random subject, so each read
 * returns only what the test itself wrote. The tests expect 0 when a write is applied and 1 when
 * it is refused. A refused batch must leave the store unchanged.
 */
package pmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.junit.Test;

/**
 * Runs the five tools through results() against the Sesame server named by sesame.server
 * (stubs/sesame-server.sh starts one). Each test uses fresh URIs, so reruns do not collide.
 */
public class SesameToolsTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own subject URI.
     */
    private final String s = "urn:test:" + UUID.randomUUID();

    /**
     * For example, triple("a") gives "<urn:test:…> <urn:test:p> <urn:test:a> .\n", one N-Triples
     * line whose form matches what get() returns for a single triple.
     */
    private String triple(String object) {
        return "<" + s + "> <urn:test:p> <urn:test:" + object + "> .\n";
    }

    /**
     * Prepends "-n" and "-s" plus the subject, so reads come back as N-Triples for this test's
     * subject only; extra options such as "-g" or "-O" follow them.
     */
    private String get(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "-n";
        all[1] = "-s" + s;
        System.arraycopy(args, 0, all, 2, args.length);
        return Sesameget.results(all);
    }

    /**
     * The property text is placed straight after the namespace attribute of the p element, so it
     * must close that start tag itself: ">text" for a literal, or an rdf:resource attribute
     * followed by ">".
     */
    private String rdfxml(String property) {
        return "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"" + s + "\"><p xmlns=\"urn:test:\"" + property + "</p>"
            + "</rdf:Description></rdf:RDF>";
    }

    // A literal with a character beyond Latin-1, as RDF/XML and as the N-Triples that Sesameget writes.
    private final String lodzXml = rdfxml(">\u0141\u00f3d\u017a");
    /**
     * The comparison is exact string equality, so the uppercase hex in the escapes must match the
     * writer's output.
     */
    private final String lodz = "<" + s + "> <urn:test:p> \"\\u0141\\u00F3d\\u017A\" .\n";

    /**
     * Puts one RDF/XML triple pointing at urn:test:x on System.in and runs the tool with no
     * arguments; the finally block restores the real stream even if the tool throws.
     */
    private int fromStandardInput(boolean raw) throws Exception {
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream(rdfxml(" rdf:resource=\"urn:test:x\">").getBytes("UTF-8")));
        try {
            return raw ? Sesamepostraw.results(new String[0]) : Sesamepost.results(new String[0]);
        } finally {
            System.setIn(stdin);
        }
    }

    @Test
    public void exportsInEachFormat() throws Exception {
        assertEquals(0, Sesamepost.results(new String[] {"-n" + triple("a")}));
        assertEquals(triple("a"), get());
        // The RDF/XML and N3 outputs are checked only by substring and prefix, not compared whole.
        String xml = Sesameget.results(new String[] {"-x", "-s" + s});
        assertTrue(xml, xml.contains("<rdf:RDF") && xml.contains("rdf:about=\"" + s + "\""));
        String n3 = Sesameget.results(new String[] {"-3", "-s" + s});
        assertTrue(n3, n3.startsWith("@prefix") && n3.contains("<" + s + ">"));
    }

    @Test
    public void postAdds() throws Exception {
        assertEquals(0, Sesamepost.results(new String[] {"-n" + triple("a")}));
        assertEquals(triple("a"), get());
    }

    @Test
    public void postrawAdds() throws Exception {
        assertEquals(0, Sesamepostraw.results(new String[] {"-n" + triple("a")}));
        assertEquals(triple("a"), get());
        assertEquals(0, Sesamepostraw.results(new String[] {"-x" + lodzXml}));
        assertEquals(lodz, get("-O\u0141\u00f3d\u017a"));
    }

    @Test
    public void postAddsFromStandardInputOnce() throws Exception {
        assertEquals(0, fromStandardInput(false));
        assertEquals(triple("x"), get());
        // The same triple posted a second time already exists, so the post is refused.
        assertEquals(1, fromStandardInput(false));
    }

    @Test
    public void postrawAddsFromStandardInputOnce() throws Exception {
        assertEquals(0, fromStandardInput(true));
        assertEquals(triple("x"), get());
        assertEquals(1, fromStandardInput(true));
    }

    @Test
    public void deleteRemoves() throws Exception {
        Sesamepost.results(new String[] {"-n" + triple("a")});
        assertEquals(0, Sesamedelete.results(new String[] {"-n" + triple("a")}));
        assertEquals("", get());
    }

    @Test
    public void deleterawRemoves() throws Exception {
        Sesamepost.results(new String[] {"-n" + triple("a")});
        assertEquals(0, Sesamedeleteraw.results(new String[] {"-n" + triple("a")}));
        assertEquals("", get());
        Sesamepost.results(new String[] {"-x" + lodzXml});
        assertEquals(lodz, get());
        assertEquals(0, Sesamedeleteraw.results(new String[] {"-x" + lodzXml}));
        assertEquals("", get());
    }

    @Test
    public void addBatchWithOneExistingIsRefusedWhole() throws Exception {
        Sesamepost.results(new String[] {"-n" + triple("a")});
        // Triple b is new but a already exists; the result is 1, and the read shows b was not
        // added.
        assertEquals(1, Sesamepost.results(new String[] {"-n" + triple("b") + triple("a")}));
        assertEquals(triple("a"), get());
    }

    @Test
    public void removeBatchWithOneMissingIsRefusedWhole() throws Exception {
        Sesamepost.results(new String[] {"-n" + triple("a")});
        // Here a exists but b does not; the result is 1, and a is still present afterwards.
        assertEquals(1, Sesamedelete.results(new String[] {"-n" + triple("a") + triple("b")}));
        assertEquals(triple("a"), get());
    }

    @Test
    public void namedGraphKeepsReadsAndWritesApart() throws Exception {
        String g = "-g" + s + ":graph";
        assertEquals(0, Sesamepost.results(new String[] {g, "-n" + triple("a")}));
        assertEquals(0, Sesamepost.results(new String[] {"-n" + triple("b")}));
        assertEquals(triple("a"), get(g));
        assertEquals(triple("b"), get());
        // Without -g the delete targets the default graph, which lacks a, so it is refused while
        // the graph copy survives.
        assertEquals(1, Sesamedelete.results(new String[] {"-n" + triple("a")}));
        assertEquals(0, Sesamedelete.results(new String[] {g, "-n" + triple("a")}));
        assertEquals("", get(g));
        assertEquals(triple("b"), get());
    }
}
