/*
 * Exports the RDF statements matching an optional subject, predicate, object and graph from a
 * Sesame repository over HTTP, writing them through a chosen RDF writer. main and results read the
 * same options into a pattern and a writer, then call get, which opens a repository connection,
 * streams the matches to the writer, and closes it. The -n, -x and -3 options make the writer fill
 * a StringWriter that main prints and results returns. Without them, an N-Triples writer goes
 * straight to standard output.
 */
package pmc;

import java.io.StringWriter;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.n3.N3Writer;
import org.openrdf.rio.ntriples.NTriplesWriter;
import org.openrdf.rio.rdfxml.RDFXMLWriter;

public class Sesameget {
    private static String SESAME_SERVER;
    static {
        // This is read once, when the class loads, so later changes to the sesame.server property
        // are not seen.
        SESAME_SERVER = System.getProperty("sesame.server", "http://sesame.example:8080/openrdf-sesame");
    }

    public static void get(Resource s, URI p, Value o,
            String repositoryID, RDFWriter writer, Resource context)
    		throws RDFHandlerException, RepositoryException {
		Repository repository;
		RepositoryConnection connection;
        // Each call has its own repository object, which is initialized here and shut down in the
        // finally block.
        repository = new HTTPRepository(SESAME_SERVER, repositoryID);
        repository.initialize();
        connection = repository.getConnection();
        try {
            // A null subject, predicate or object acts as a wildcard, and inferred statements are
            // included; the writer receives the matches as they stream from the server.
            connection.exportStatements(s, p, o, true, writer, context);
        } finally {
            // Runs even when the export throws; the connection is closed before the repository is
            // shut down.
            connection.close();
            repository.shutDown();
        }
    }

    public static void main(String[] args) throws Exception {
        String repositoryID = "opendata";
        Resource s = null;
        URI p = null;
        Value o = null;
        Resource context = null;

        RDFWriter writer = null;
        StringWriter result = new StringWriter();
        int i;

        for (i=0; i<args.length; i++) {
            // Only arguments starting with '-' are read, with the second character as the option
            // and the rest as its value; an empty argument or a bare '-' makes charAt throw.
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 's':
                    s = new URIImpl(args[i].substring(2));
                    break;
                case 'p':
                    p = new URIImpl(args[i].substring(2));
                    break;
                case 'o':
                    // -o and -O both set o, so the later one wins: '-oA -OB' searches for the
                    // literal B.
                    o = new URIImpl(args[i].substring(2));
                    break;
                case 'O':
                    o = new LiteralImpl(args[i].substring(2));
                    break;
                case 'g':
                    context = new URIImpl(args[i].substring(2));
                    break;
                case 'r':
                    repositoryID = args[i].substring(2);
                    break;
                case 'n':
                	// -n, -x and -3 all write into result; if more than one is given, the last one
                	// wins.
                	writer = new NTriplesWriter(result);
                	break;
                case 'x':
                	writer = new RDFXMLWriter(result);
                	break;
                case '3':
                	writer = new N3Writer(result);
                	break;
                default:
                    break;
                }
        }
        // Without a format option, output goes straight to standard output and result stays empty,
        // so main then prints only an empty line.
        if (writer == null)
        	writer = new NTriplesWriter(System.out);
        get(s, p, o, repositoryID, writer, context);
        System.out.println(result.toString());
    }

    /**
     * Parses args exactly as main does and returns the serialized matches; it returns an empty
     * string when no format option is given, because that output goes to standard output instead.
     */
    public static String results(String[] args) throws Exception {
        String repositoryID = "opendata";
        Resource s = null;
        URI p = null;
        Value o = null;
        Resource context = null;

        RDFWriter writer = null;
        StringWriter result = new StringWriter();
        int i;

        for (i=0; i<args.length; i++) {
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 's':
                    s = new URIImpl(args[i].substring(2));
                    break;
                case 'p':
                    p = new URIImpl(args[i].substring(2));
                    break;
                case 'o':
                    o = new URIImpl(args[i].substring(2));
                    break;
                case 'O':
                    o = new LiteralImpl(args[i].substring(2));
                    break;
                case 'g':
                    context = new URIImpl(args[i].substring(2));
                    break;
                case 'r':
                    repositoryID = args[i].substring(2);
                    break;
                case 'n':
                	writer = new NTriplesWriter(result);
                	break;
                case 'x':
                	writer = new RDFXMLWriter(result);
                	break;
                case '3':
                	writer = new N3Writer(result);
                	break;
                default:
                    break;
                }
        }
        if (writer == null)
        	writer = new NTriplesWriter(System.out);
        get(s, p, o, repositoryID, writer, context);
        return(result.toString());
    }
}
