/*
 * Adds RDF data to one graph of a Sesame repository over HTTP, but only if none of its statements
 * already exists there, and hands the data on as bytes. Because the data is read twice, main and
 * results build two byte streams over the same input. post parses one locally to check the
 * statements, and connection.add sends the other to the server. post returns 0 after adding and 1
 * when any statement was already present. main ignores that code, while results returns it.
 */
package pmc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.helpers.StatementCollector;
import org.openrdf.rio.ntriples.NTriplesParser;
import org.openrdf.rio.rdfxml.RDFXMLParser;

public class Sesamepostraw {
    private static String SESAME_SERVER;
    static {
        // This is read once, at class load, so later changes to the sesame.server property are not
        // seen.
        SESAME_SERVER = System.getProperty("sesame.server", "http://sesame.example:8080/openrdf-sesame");
    }

    // Returns 1 and adds nothing if any of the given statements already exists in the context.
    public static int post(InputStream in, InputStream data, RDFFormat format, RDFParser parser, String repositoryID, Resource context)
            throws RDFParseException, RepositoryException, IOException, RDFHandlerException {
        Repository repository;
        RepositoryConnection connection;
        StatementCollector collector;
        int rc = 0;
        // Each call creates, initializes and finally shuts down its own repository object, so
        // calls share no connection.
        repository = new HTTPRepository(SESAME_SERVER, repositoryID);
        repository.initialize();
        connection = repository.getConnection();

        try {
            collector = new StatementCollector(new ArrayList<Statement>());
            parser.setRDFHandler(collector);
            // The parser decodes the bytes itself and reads in to its end, so the add step needs
            // its own stream, data.
            parser.parse(in, "");
            for (Statement st : collector.getStatements()) {
                // Inferred statements count as present. Example: with two statements of which the
                // second already exists, the first check fails, the second succeeds, and rc
                // becomes 1 with nothing added. Empty input leaves rc at 0.
                if (connection.hasStatement(st, true, context)) {
                    rc = 1;
                    break;
                }
            }
            if (rc != 1) {
                // Passing null as the base URI means relative URIs cannot be resolved against a
                // base; format must name the syntax the check parser used, or the two passes would
                // read the bytes differently.
                connection.add(data, null, format, context);
            }
        } finally {
            // Runs even when parsing or the add throws; the connection is closed before the
            // repository is shut down.
            connection.close();
            repository.shutDown();
        }
        return rc;
    }
    
	public static void main(String[] args) throws Exception {
        InputStream in = null;
        InputStream data = null;
        URIImpl context = null;
        // Format and parser stay RDF/XML unless -n or -x changes them, and those two options are
        // the only ones that do.
        RDFFormat format = RDFFormat.RDFXML;
        String repositoryID = "opendata";
        RDFParser parser = new RDFXMLParser();

        int i;

        for (i=0; i<args.length; i++) {
            // Only arguments starting with '-' are read, with the second character as the option
            // and the rest as its value; an empty argument or a bare '-' makes charAt throw.
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    // Each stream reads the argument as UTF-8 from its start, one for the check and one for
                    // the add.
                    data = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    // Parser and format are set together, so the local check and the server's add
                    // use the same syntax.
                    parser = new NTriplesParser();
                    format = RDFFormat.NTRIPLES;
                    break;
                case 'x':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    // A later -n or -x replaces both streams and the syntax, so the last RDF
                    // argument is the only one posted.
                    data = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    format = RDFFormat.RDFXML;
                    parser = new RDFXMLParser();
                    break;
                case 'r':
                    repositoryID = args[i].substring(2);
                    break;
                case 'g':
                    context = new URIImpl(args[i].substring(2));
                    break;
                default:
                    break;
                }
        }
        // Standard input is read once and passed on as raw bytes, without charset decoding here,
        // in two streams: one for the check and one for the add.
        if (in == null) {
            // On this path no option has set the syntax, so the input is always checked and added
            // as RDF/XML.
            byte[] input = System.in.readAllBytes();
            in = new ByteArrayInputStream(input);
            data = new ByteArrayInputStream(input);
        }
        post(in, data, format, parser, repositoryID, context);
    }
    /**
     * Parses args exactly as main does and returns the status from post: 0 when the data was
     * added, 1 when a statement was already present.
     */
    public static int results(String[] args) throws Exception {
        InputStream in = null;
        InputStream data = null;
        URIImpl context = null;
        RDFFormat format = RDFFormat.RDFXML;
        String repositoryID = "opendata";
        RDFParser parser = new RDFXMLParser();
        

        int i;

        for (i=0; i<args.length; i++) {
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    data = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    parser = new NTriplesParser();
                    format = RDFFormat.NTRIPLES;
                    break;
                case 'x':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    data = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    format = RDFFormat.RDFXML;
                    parser = new RDFXMLParser();
                    break;
                case 'r':
                    repositoryID = args[i].substring(2);
                    break;
                case 'g':
                    context = new URIImpl(args[i].substring(2));
                    break;
                default:
                    break;
                }
        }
        if (in == null) {
            byte[] input = System.in.readAllBytes();
            in = new ByteArrayInputStream(input);
            data = new ByteArrayInputStream(input);
        }
        return post(in, data, format, parser, repositoryID, context);
    }
}
