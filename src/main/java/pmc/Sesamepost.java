/*
 * Adds RDF data to one graph of a Sesame repository over HTTP, but only when none of its
 * statements is already there. Because the same text is needed twice, main and results build two
 * readers over it. The first is parsed locally for the check, and the second is sent to the server
 * by connection.add. post returns 0 after adding and 1 when any statement already existed. main
 * discards that code, while results returns it.
 */
package pmc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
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

public class Sesamepost {
    private static String SESAME_SERVER;
    static {
        // This is read once, when the class loads; setting the sesame.server property later has no
        // effect here.
        SESAME_SERVER = System.getProperty("sesame.server", "http://sesame.example:8080/openrdf-sesame");
    }

    // Returns 1 and adds nothing if any of the given statements already exists in the context.
    public static int post(Reader reader, Reader dataReader, RDFFormat format, RDFParser parser, String repositoryID, Resource context)
            throws RDFParseException, RepositoryException, IOException, RDFHandlerException {
        Repository repository;
        RepositoryConnection connection;
        StatementCollector collector;
        int rc = 0;
        // Each call creates, initializes and finally shuts down its own repository object.
        repository = new HTTPRepository(SESAME_SERVER, repositoryID);
        repository.initialize();
        connection = repository.getConnection();

        try {
            collector = new StatementCollector(new ArrayList<Statement>());
            parser.setRDFHandler(collector);
            // Parsing reads reader to its end, which is why the add step needs the separate
            // dataReader over the same text.
            parser.parse(reader, "");
            for (Statement st : collector.getStatements()) {
                // Inferred statements count as present. Example: if the first of three statements
                // already exists, rc is 1 and the other two are not checked. Empty input leaves rc
                // at 0 and still calls add.
                if (connection.hasStatement(st, true, context)) {
                    rc = 1;
                    break;
                }
            }
            if (rc != 1) {
                // The server side parses dataReader again using format, with no base URI, so
                // format has to match the syntax the parser used for the check.
                connection.add(dataReader, null, format, context);
            }
        } finally {
            // Runs even when parsing or the add throws, closing the connection before shutting
            // down the repository.
            connection.close();
            repository.shutDown();
        }
        return rc;
    }
    
	public static void main(String[] args) throws Exception {
        BufferedReader reader = null;
        BufferedReader dataReader = null;
        URIImpl context = null;
        // The RDF/XML defaults for format and parser hold unless -n or -x is given.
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
                    // The value is the RDF text itself; two separate readers are built over it,
                    // one for each pass in post.
                    reader = new BufferedReader(new StringReader(args[i].substring(2)));
                    dataReader = new BufferedReader(new StringReader(args[i].substring(2)));
                    parser = new NTriplesParser();
                    // Format and parser change together, so the check and the add read the text
                    // with the same syntax; a later -n or -x replaces both the text and the
                    // syntax.
                    format = RDFFormat.NTRIPLES;
                    break;
                case 'x':
                    reader = new BufferedReader(new StringReader(args[i].substring(2)));
                    dataReader = new BufferedReader(new StringReader(args[i].substring(2)));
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
        // Standard input is decoded with the platform default charset and read once, so that the
        // check and the add each get a reader over the same text.
        if (reader == null) {
            // On this path, format and parser keep their RDF/XML defaults, because -n and -x are
            // the only options that change them and both also set reader.
            String input = new String(System.in.readAllBytes());
            reader = new BufferedReader(new StringReader(input));
            dataReader = new BufferedReader(new StringReader(input));
        }
        post(reader, dataReader, format, parser, repositoryID, context);
    }
    /**
     * Parses args exactly as main does and returns the status from post: 0 after adding, 1 when a
     * statement already existed.
     */
    public static int results(String[] args) throws Exception {
        BufferedReader reader = null;
        BufferedReader dataReader = null;
        URIImpl context = null;
        RDFFormat format = RDFFormat.RDFXML;
        String repositoryID = "opendata";
        RDFParser parser = new RDFXMLParser();
        

        int i;

        for (i=0; i<args.length; i++) {
            if (args[i].charAt(0) == '-')
                switch (args[i].charAt(1)) {
                case 'n':
                    reader = new BufferedReader(new StringReader(args[i].substring(2)));
                    dataReader = new BufferedReader(new StringReader(args[i].substring(2)));
                    parser = new NTriplesParser();
                    format = RDFFormat.NTRIPLES;
                    break;
                case 'x':
                    reader = new BufferedReader(new StringReader(args[i].substring(2)));
                    dataReader = new BufferedReader(new StringReader(args[i].substring(2)));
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
        if (reader == null) {
            String input = new String(System.in.readAllBytes());
            reader = new BufferedReader(new StringReader(input));
            dataReader = new BufferedReader(new StringReader(input));
        }
        return post(reader, dataReader, format, parser, repositoryID, context);
    }
}
