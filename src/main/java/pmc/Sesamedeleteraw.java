/*
 * Removes a batch of RDF statements from one graph of a Sesame repository over HTTP, only when
 * every statement in the batch is already present, and passes input to the parser as bytes rather
 * than characters. main and results parse the same options and hand a byte stream, parser,
 * repository name and graph to delete. delete parses everything, checks each statement, and then
 * either removes all of them or none. main ignores the resulting status code and results returns
 * it.
 */
package pmc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.helpers.StatementCollector;
import org.openrdf.rio.ntriples.NTriplesParser;
import org.openrdf.rio.rdfxml.RDFXMLParser;

public class Sesamedeleteraw {
    private static String SESAME_SERVER;
    static {
        // This is read once, at class load; later changes to the sesame.server property are not
        // seen.
        SESAME_SERVER = System.getProperty("sesame.server", "http://sesame.example:8080/openrdf-sesame");
    }

    // Returns 1 and removes nothing if any of the given statements is missing from the context.
    public static int delete(InputStream in, RDFParser parser, String repositoryID, URI context)
            throws RDFHandlerException, RDFParseException, IOException, RepositoryException {
        Repository repository;
        RepositoryConnection connection;
        StatementCollector collector;
        int rc = 0;
        repository = new HTTPRepository(SESAME_SERVER, repositoryID);
        // Each call creates, initializes and finally shuts down its own repository object, so
        // calls share no connection.
        repository.initialize();
        connection = repository.getConnection();

        try {
            collector = new StatementCollector(new ArrayList<Statement>());
            parser.setRDFHandler(collector);
            // The bytes reach the parser undecoded, so the parser decides the character encoding.
            // Parsing completes before the first check, so malformed input throws with nothing
            // removed.
            parser.parse(in, "");
            for (Statement st : collector.getStatements()) {
                // Inferred statements count as present. Example: if the first of two statements is
                // missing, rc is 1 at once and the second is not checked; if the input is empty,
                // rc stays 0.
                if (!connection.hasStatement(st, true, context)) {
                    rc = 1;
                    break;
                }
            }
            if (rc != 1)
                connection.remove(collector.getStatements(), context);
            // Reached whether or not the removal ran.
            connection.commit();
        } finally {
            // Runs even when parsing or a server call throws, closing the connection before
            // shutting down the repository.
            connection.close();
            repository.shutDown();
        }
        return rc;
    }

    public static void main(String[] args) throws Exception {
        InputStream in = null;
        RDFParser parser = null;
        String repositoryID = "opendata";
        URIImpl context = null;
        int i;
        for (i=0; i<args.length; i++) {
            // Only arguments starting with '-' are used, with the second character as the option
            // and the rest as its value; an empty argument or a bare '-' makes charAt throw.
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                // The value is the RDF text itself, not a file name, handed on as UTF-8 bytes.
                case 'n':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    parser = new NTriplesParser();
                    break;
                case 'x':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    // A later -n or -x overrides an earlier one, so the last RDF argument and its
                    // syntax win.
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
        // -n and -x always set stream and parser together, so standard input is parsed as RDF/XML
        // when neither is given.
        if (in == null)
            in = new BufferedInputStream(System.in);
        if (parser == null)
            parser = new RDFXMLParser();
        delete(in, parser, repositoryID, context);
    }
    /**
     * Same option handling as main, but the status from delete is returned: 0 when removed, 1 when
     * any statement was missing.
     */
    public static int results(String[] args) throws Exception {
        InputStream in = null;
        RDFParser parser = null;
        String repositoryID = "opendata";
        URIImpl context = null;
        int i;
        for (i=0; i<args.length; i++) {
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
                    parser = new NTriplesParser();
                    break;
                case 'x':
                    in = new ByteArrayInputStream(args[i].substring(2).getBytes(StandardCharsets.UTF_8));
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
        if (in == null)
            in = new BufferedInputStream(System.in);
        if (parser == null)
            parser = new RDFXMLParser();
        return delete(in, parser, repositoryID, context);
    }
}
