/*
 * Removes a batch of RDF statements from one graph of a Sesame repository over HTTP, but only when
 * every statement in the batch is already there. main and results read the same options for the
 * RDF text, its syntax, the repository and the graph, then both call delete. delete parses the
 * whole batch into memory, checks each statement, and removes them together. main discards the
 * status code, while results returns it.
 */
package pmc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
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

public class Sesamedelete {
    private static String SESAME_SERVER;
    static {
        // This is read once, when the class loads, so setting the sesame.server property later has
        // no effect; without the property, the built-in default address is used.
        SESAME_SERVER = System.getProperty("sesame.server", "http://sesame.example:8080/openrdf-sesame");
    }

    // Returns 1 and removes nothing if any of the given statements is missing from the context.
    public static int delete(Reader reader, RDFParser parser, String repositoryID, URI context)
            throws RDFHandlerException, RDFParseException, IOException, RepositoryException {
        Repository repository;
        RepositoryConnection connection;
        StatementCollector collector;
        int rc = 0;
        repository = new HTTPRepository(SESAME_SERVER, repositoryID);
        repository.initialize();
        connection = repository.getConnection();

        try {
            collector = new StatementCollector(new ArrayList<Statement>());
            parser.setRDFHandler(collector);
            // The whole input is parsed into the collector's list before any check, so a parse
            // error throws before anything is removed.
            parser.parse(reader, "");
            for (Statement st : collector.getStatements()) {
                // Inferred statements count as present. Example: with three statements where the
                // second is missing, rc becomes 1 at the second and the third is never checked.
                // Empty input skips the loop, leaves rc at 0 and removes an empty collection.
                if (!connection.hasStatement(st, true, context)) {
                    rc = 1;
                    break;
                }
            }
            if (rc != 1)
                connection.remove(collector.getStatements(), context);
            // This runs on both outcomes, including when nothing was removed.
            connection.commit();
        } finally {
            // Runs even when parsing or the server throws; the connection is closed before its
            // repository is shut down.
            connection.close();
            repository.shutDown();
        }
        return rc;
    }

    public static void main(String[] args) throws Exception {
        Reader reader = null;
        RDFParser parser = null;
        String repositoryID = "opendata";
        URIImpl context = null;
        int i;
        for (i=0; i<args.length; i++) {
            // Only arguments that start with '-' are read, with the next character as the option
            // and the rest as its value; other arguments are skipped, and an empty argument or a
            // bare '-' makes charAt throw.
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    // The value is the RDF text itself. A later -n or -x replaces both text and
                    // parser, so '-nA -xB' parses B as RDF/XML.
                    reader = new StringReader(args[i].substring(2));
                    parser = new NTriplesParser();
                    break;
                case 'x':
                    reader = new StringReader(args[i].substring(2));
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
        // -n and -x set reader and parser together, so these fallbacks also apply together:
        // standard input, parsed as RDF/XML.
        if (reader == null)
            reader = new BufferedReader(new InputStreamReader(System.in));
        if (parser == null)
            parser = new RDFXMLParser();
        delete(reader, parser, repositoryID, context);
    }
    /**
     * Parses args exactly as main does but returns the status from delete: 0 after removal, 1 when
     * any statement was missing.
     */
    public static int results(String[] args) throws Exception {
        Reader reader = null;
        RDFParser parser = null;
        String repositoryID = "opendata";
        URIImpl context = null;
        int i;
        for (i=0; i<args.length; i++) {
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    reader = new StringReader(args[i].substring(2));
                    parser = new NTriplesParser();
                    break;
                case 'x':
                    reader = new StringReader(args[i].substring(2));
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
        if (reader == null)
            reader = new BufferedReader(new InputStreamReader(System.in));
        if (parser == null)
            parser = new RDFXMLParser();
        return delete(reader, parser, repositoryID, context);
    }
}
