/*
 * Exercises the source search engine against a fresh index in each test. The tests index files,
 * paths and hand-built source units, then check text and regex matches with their line and column
 * positions, service and reference lookups, metadata and namespace queries, removal, change
 * detection on reindex, raw Lucene queries, post-processors and XML binding of the results. Each
 * index or unindex call returns a future that the test waits on with get() before searching, so
 * the writes are visible to the following query.
 */
package io.toro.search.core.searchengine.ide.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.toro.search.core.configuration.SearchEngineConfig;
import io.toro.search.core.index.unit.IndexUnit;
import io.toro.search.core.index.unit.postprocessor.IndexUnitPostProcessor;
import io.toro.search.core.search.model.SearchDocumentResult;
import io.toro.search.core.search.util.DocumentFetcherUtil;
import io.toro.search.core.searchengine.ide.index.unit.PathIndexUnit;
import io.toro.search.core.searchengine.ide.index.unit.SourceIndexUnit;
import io.toro.search.core.searchengine.ide.index.unit.SourceServiceParameter;
import io.toro.search.core.searchengine.ide.index.unit.SourceServiceSignature;
import io.toro.search.core.searchengine.ide.index.unit.SourceUsage;
import io.toro.search.core.searchengine.ide.search.unit.Line;
import io.toro.search.core.searchengine.ide.search.unit.Namespace;
import io.toro.search.core.searchengine.ide.search.unit.Range;
import io.toro.search.core.searchengine.ide.search.unit.SearchMatch;
import io.toro.search.core.searchengine.ide.search.unit.SearchMatches;
import io.toro.search.core.searchengine.ide.search.unit.SearchResults;
import io.toro.search.core.searchengine.ide.search.unit.ServiceSignature;
import io.toro.search.core.searchengine.ide.search.unit.ServiceSignatureResults;
import io.toro.search.core.searchengine.ide.search.unit.UsageReference;
import io.toro.search.core.searchengine.ide.search.unit.UsageReferenceResults;
import io.toro.search.core.searchengine.impl.lucene.query.RegexQuery;
import io.toro.search.core.searchengine.impl.lucene.query.TextQuery;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.TermQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IDESearchEngineComponentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SearchEngineConfig config;
    private IDESearchEngineComponent engine;

    /**
     * Each test gets its own index folder under the temporary folder, and the config is closed
     * afterwards to release it.
     */
    @Before
    public void open() throws Exception {
        config = new SearchEngineConfig.SearchEngineConfigBuilder(temp.newFolder("index").toPath()).build();
        engine = new IDESearchEngineComponent(config);
    }

    @After
    public void close() throws Exception {
        config.close();
    }

    /**
     * Writes the file into the temporary root, beside the index folder, replacing any earlier
     * content, and returns its path.
     */
    private Path file(String name, String content) throws Exception {
        return Files.write(new File(temp.getRoot(), name).toPath(), content.getBytes());
    }

    /**
     * Builds unit u1 with one service named run that takes an int parameter count, at Range(3, 5,
     * 4, 6), one import usage of a Util class at Range(1, 1, 1, 20), and context ctx1. Several
     * tests index this unit and query its parts.
     */
    private SourceIndexUnit serviceUnit() {
        SourceServiceSignature signature = new SourceServiceSignature("com.acme.Svc.run", "void");
        signature.setServiceName("run");
        signature.getParameters().add(new SourceServiceParameter("int", "count"));
        signature.setRange(new Range(3, 5, 4, 6));
        SourceUsage usage = new SourceUsage("com.acme.Util", "import", new ArrayList<>(Arrays.asList(new Range(1, 1, 1, 20))));
        SourceIndexUnit unit = new SourceIndexUnit("u1", "com.acme.Svc", "java", "class Svc {}", "com.acme.Svc",
                new ArrayList<>(Arrays.asList(usage)), new ArrayList<>(Arrays.asList(signature)));
        unit.setContext("ctx1");
        return unit;
    }

    /**
     * Strips the folder part of each match id so that tests can look results up by file name. A
     * second match set with the same name would overwrite the first.
     */
    private Map<String, SearchMatches> byFile(SearchResults results) {
        Map<String, SearchMatches> map = new java.util.HashMap<>();
        for (SearchMatches matches : results.getSearchMatches()) {
            map.put(new File(matches.getId()).getName(), matches);
        }
        return map;
    }

    @Test
    public void textSearchGivesLineAndColumnOfEveryMatch() throws Exception {
        engine.index(new Path[] { file("a.txt", "hello world\nsay Hello there"), file("b.java", "String s = \"HELLO\";"),
            file("c.txt", "nothing here") }).get();

        // Default text search ignores case: hello hits a.txt twice (hello, Hello) and b.java once
        // (HELLO), and c.txt not at all.
        Map<String, SearchMatches> found = byFile(engine.search(new TextQuery("hello")));
        assertEquals(found.keySet(), new java.util.HashSet<>(Arrays.asList("a.txt", "b.java")));
        List<SearchMatch> matches = found.get("a.txt").getMatches();
        assertEquals(2, matches.size());
        Line line = matches.get(1).getLines().iterator().next();
        assertEquals("say Hello there", line.getContent());
        assertEquals(2, line.getLineNumber());
        assertEquals("Hello", matches.get(1).getToken().getContent());
        // Columns are one-based. "say " is four characters, so Hello starts at 5, and in b.java
        // the quote is the twelfth character, so HELLO starts at 13.
        assertEquals(5, matches.get(1).getToken().getColumn());
        assertEquals(13, found.get("b.java").getMatches().get(0).getToken().getColumn());

        SearchResults sensitive = engine.search(new TextQuery("Hello"), -1, true);
        assertEquals(1, sensitive.getTotalHits());
        assertEquals(1, sensitive.getTotalMatches());

        // The extra array limits the results to those content types, and java keeps only b.java.
        assertEquals(Collections.singleton("b.java"),
            byFile(engine.search(new TextQuery("hello"), -1, false, new String[] { "java" })).keySet());
    }

    @Test
    public void regexSearch() throws Exception {
        engine.index(new Path[] { file("a.txt", "hello world\nthe word wild"), file("b.txt", "nothing a&b") }).get();

        // a&b finds one match in b.txt, where that text appears literally.
        assertEquals(1, engine.search(new RegexQuery("a&b"), -1, true).getTotalMatches());
        SearchResults results = engine.search(new RegexQuery("w[a-z]+ld"), -1, true);

        assertEquals(1, results.getTotalHits());
        List<SearchMatch> matches = results.getSearchMatches().get(0).getMatches();
        assertEquals(2, matches.size());
        assertEquals("world", matches.get(0).getToken().getContent());
        assertEquals(7, matches.get(0).getToken().getColumn());
        assertEquals("wild", matches.get(1).getToken().getContent());
        assertEquals(2, matches.get(1).getLines().iterator().next().getLineNumber());
    }

    @Test
    public void pathUnitsAreTypedByWhatThePathIs() throws Exception {
        // Makefile has no extension and the folder name looks like it has one, so together they
        // show that units are typed by what the path is rather than by its name.
        Path folder = temp.newFolder("dir.d").toPath();
        engine.index(new Path[] { file("Makefile", "all: build") }).get();
        engine.index(new PathIndexUnit(folder)).get();

        assertEquals(1, engine.search(new TextQuery("build")).getTotalHits());
        // A null metadata map with the folder type as filter lists folder units, and the folder's
        // path string serves as its match id.
        assertTrue(engine.findMeta(null, -1, new String[] { PathIndexUnit.TYPE_FOLDER }).getSearchMatch(folder.toString()).isPresent());
    }

    @Test
    public void findServiceReturnsTheSignature() throws Exception {
        engine.index(serviceUnit()).get();

        // Service lookup ignores case by default, so svc.RUN finds the qualified name ending in
        // Svc.run.
        ServiceSignatureResults results = engine.findService("svc.RUN", new String[] { "java" });
        assertEquals(1, results.getTotalHits());
        assertEquals("com.acme.Svc", results.getServices().get(0).getNamespace());
        ServiceSignature signature = results.getServices().get(0).getServiceSignatures().get(0);
        assertEquals("com.acme.Svc.run", signature.getQualifiedServiceName());
        assertEquals("run", signature.getServiceName());
        assertEquals("count", signature.getParameters().get(0).getParamName());
        assertEquals("int", signature.getParameters().get(0).getTypeName());
        assertEquals(new Range(3, 5, 4, 6), signature.getSignatureLocation());

        // The case-sensitive overload rejects svc.RUN but still finds Svc.run, and an empty type
        // array applies no type filter.
        assertEquals(0, engine.findService("svc.RUN", true, new String[0]).getTotalHits());
        assertEquals(1, engine.findService("Svc.run", true, new String[0]).getTotalMatches());
    }

    @Test
    public void findReferenceReturnsTheReferencingNamespace() throws Exception {
        engine.index(serviceUnit()).get();

        // Finds units that use the given name with usage type import among java units. The
        // reference reports the using unit's namespace, its context and the usage ranges.
        UsageReferenceResults results = engine.findReference("com.acme.Util", new String[] { "import" }, new String[] { "java" });
        assertEquals(1, results.getTotalHits());
        UsageReference reference = results.getReferences().get(0);
        assertEquals("com.acme.Svc", reference.getNamespace());
        assertEquals("ctx1", reference.getContext());
        assertEquals(Arrays.asList(new Range(1, 1, 1, 20)), reference.getLocations());

        // A usage type the unit never recorded gives no hits, while the null type array leaves
        // types unfiltered.
        assertEquals(0, engine.findReference("com.acme.Util", new String[] { "extends" }, null).getTotalHits());
    }

    @Test
    public void findMetaMatchesUnitsWithAndWithoutContent() throws Exception {
        // u1 has content and u2 has none, but both carry the same author entry; u3 has neither and
        // can only be reached by its type.
        SourceIndexUnit withContent = new SourceIndexUnit("u1", null, "java", "class A {}", "a", null);
        withContent.getMeta().put("author", "Ann Lee");
        SourceIndexUnit withoutContent = new SourceIndexUnit("u2", null, "xml", null, "b", null);
        withoutContent.getMeta().put("author", "Ann Lee");
        engine.index(withContent, withoutContent, new SourceIndexUnit("u3", null, "xml", null, "c", null)).get();

        // u1 and u2 match the single metadata entry and u3 does not; the null type array leaves
        // types unfiltered.
        SearchResults byMeta = engine.findMeta(Collections.singletonMap("author", "Ann Lee"), -1, (String[]) null);
        assertEquals(2, byMeta.getTotalHits());
        assertTrue(byMeta.getSearchMatch("u1").isPresent());

        // Filtering on type xml with no metadata gives u2 and u3.
        SearchResults byType = engine.findMeta(null, -1, new String[] { "xml" });
        assertEquals(2, byType.getTotalHits());
        assertTrue(byType.getSearchMatch("u3").isPresent());
    }

    @Test
    public void findNamespaces() throws Exception {
        engine.index(serviceUnit()).get();

        // Namespace lookup ignores case by default and returns the stored spelling. The
        // case-sensitive form finds nothing for the mixed-case spelling but does find the exact
        // name paired with java.
        List<Namespace> wanted = Arrays.asList(new Namespace("COM.acme.svc", null));
        assertEquals("com.acme.Svc", engine.findNamespaces(wanted).iterator().next().getNamespace());
        assertTrue(engine.findNamespaces(wanted, true).isEmpty());
        assertEquals(1, engine.findNamespaces(Arrays.asList(new Namespace("com.acme.Svc", "java")), true).size());
    }

    @Test
    public void unindexAndClear() throws Exception {
        Path a = file("a.txt", "hello");
        engine.index(new Path[] { a, file("b.txt", "hello") }).get();
        engine.index(serviceUnit()).get();

        // Removing a.txt by path leaves b.txt and u1.
        engine.unindex(new Path[] { a }).get();
        assertEquals(2, engine.findMeta(null, -1, (String[]) null).getTotalHits());

        // Removal by id needs the matching content type: xml leaves u1 in place, while java
        // removes it together with its usage references.
        engine.unindex(new String[] { "u1" }, "xml").get();
        assertEquals(2, engine.findMeta(null, -1, (String[]) null).getTotalHits());
        engine.unindex(new String[] { "u1" }, "java").get();
        assertEquals(0, engine.findReference("com.acme.Util", null, null).getTotalHits());
        assertEquals(1, engine.findMeta(null, -1, (String[]) null).getTotalHits());

        // clear removes the remaining file unit as well.
        engine.clear();
        assertEquals(0, engine.findMeta(null, -1, (String[]) null).getTotalHits());
    }

    @Test
    public void reindexSkipsUnchangedFiles() throws Exception {
        Path a = file("a.txt", "first");
        long modified = a.toFile().lastModified();
        engine.index(new Path[] { a }).get();

        // Change detection rests on the modification time. Rewriting the file but restoring the
        // old time keeps the old text indexed, and moving the time forward by 5000 ms makes the
        // next index call pick up "second".
        file("a.txt", "second");
        a.toFile().setLastModified(modified);
        engine.index(new Path[] { a }).get();
        assertEquals(0, engine.search(new TextQuery("second")).getTotalHits());

        a.toFile().setLastModified(modified + 5000);
        engine.index(new Path[] { a }).get();
        assertEquals(1, engine.search(new TextQuery("second")).getTotalHits());
    }

    @Test
    public void luceneSearchWithLimit() throws Exception {
        engine.index(serviceUnit(), new SourceIndexUnit("u2", null, "xml", null, "b", null)).get();

        // Raw Lucene queries reach stored fields directly: the dependency field holds the used
        // names, and the limit of 10 is above the single hit.
        List<Document> documents = engine.search(new TermQuery(new Term("dependency", "com.acme.Util")), 10).getDocuments();
        assertEquals(1, documents.size());
        assertEquals("u1", DocumentFetcherUtil.getId(documents.get(0)));
        assertEquals("java", DocumentFetcherUtil.getContentType(documents.get(0)));
        assertArrayEquals(new String[] { "com.acme.Util" }, DocumentFetcherUtil.getDependency(documents.get(0)));

        // The two units yield three documents in the index, and a limit of 2 caps the count this
        // search reports.
        assertEquals(2, engine.search(new MatchAllDocsQuery(), 2).getTotalHits());
        assertEquals(3, engine.search(new MatchAllDocsQuery()).getTotalHits());
    }

    @Test
    public void servicesStayStoredBesideACanonicalName() throws Exception {
        engine.index(serviceUnit()).get();

        // A source unit with services is stored as a document with doc_type parent, whose services
        // field keeps the qualified name as given.
        Document parent = engine.search(new TermQuery(new Term("doc_type", "parent")), -1).getDocuments().get(0);

        assertEquals("com.acme.Svc.run", parent.get("services"));
    }

    @Test
    public void postProcessorsTakeEffect() throws Exception {
        // The unit post-processor handles only u1 and swaps in a copy made by the copy
        // constructor. The document post-processor tags every document with a stored extra field
        // holding its unit id.
        engine.setIndexUnitPostProcessors(Arrays.asList(new IndexUnitPostProcessor<SourceIndexUnit>() {
            @Override
            public boolean support(SourceIndexUnit unit) {
                return unit.getId().equals("u1");
            }

            @Override
            public SourceIndexUnit postProcessIndexUnit(SourceIndexUnit unit) {
                return new SourceIndexUnit(unit);
            }
        }));
        engine.setDocumentPostProcessor((document, unit) -> document.add(new StringField("extra", unit.getId(), Field.Store.YES)));
        engine.index(serviceUnit(), new SourceIndexUnit("u2", null, "xml", "plain", "b", null)).get();

        // Only u1's content mentions class. Finding u1's document with context ctx1 shows that the
        // copy kept its context, and u2 still got its own extra field.
        SearchResults results = engine.search(new TextQuery("class"));
        assertEquals(1, results.getTotalHits());
        Document parent = engine.search(new TermQuery(new Term("extra", "u1")), -1).getDocuments().get(0);
        assertEquals("ctx1", parent.get("context"));
        assertEquals(1, engine.search(new TermQuery(new Term("extra", "u2")), -1).getTotalHits());
    }

    @Test
    public void resultsBindToXml() throws Exception {
        engine.index(serviceUnit()).get();
        JAXBContext context = JAXBContext.newInstance(SearchResults.class, ServiceSignatureResults.class,
            UsageReferenceResults.class, SourceUsage.class, SearchDocumentResult.class);
        StringWriter xml = new StringWriter();
        // Both results are marshalled into one writer, so the checks below search the combined
        // text.
        context.createMarshaller().marshal(engine.findService("Svc.run", new String[0]), xml);
        context.createMarshaller().marshal(engine.findReference("com.acme.Util", null, null), xml);

        assertTrue(xml.toString().contains("<param_name>count</param_name>"));
        assertTrue(xml.toString().contains("<context>ctx1</context>"));
        xml = new StringWriter();
        context.createMarshaller().marshal(engine.search(new TextQuery("Svc")), xml);
        SearchResults back = (SearchResults) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        // The column survives the XML round trip: in "class Svc {}" the name Svc starts at the
        // seventh character.
        assertEquals(7, back.getSearchMatches().get(0).getMatches().get(0).getToken().getColumn());
    }

    @Test
    public void invalidInputIsRejected() throws Exception {
        // Empty text, an unbalanced regex group, an empty id and a plain file given as the index
        // folder each throw IllegalArgumentException at construction.
        assertThrows(IllegalArgumentException.class, () -> new TextQuery(""));
        assertThrows(IllegalArgumentException.class, () -> new RegexQuery("("));
        assertThrows(IllegalArgumentException.class, () -> new IndexUnit("", "ns", "java", "x"));
        File file = temp.newFile("not-a-folder");
        assertThrows(IllegalArgumentException.class, () -> new SearchEngineConfig.SearchEngineConfigBuilder(file.toPath()));
    }
}
