/*
 * Runs a regex over the stored text of each document in a search result, in parallel, and turns
 * every match into its surrounding lines and a positioned token. search hands one ContentParserJob
 * per document to a completion service on the given executor and gathers each job's SearchMatches
 * as it finishes, so results follow completion order rather than document order. Each job maps a
 * match's character offsets onto lines using the document's stored line-break offsets.
 */
package io.toro.search.core.searchengine.ide.concurrent;

import io.toro.search.core.concurrent.SearchJob;
import io.toro.search.core.search.exception.SearchException;
import io.toro.search.core.search.model.SearchDocumentResult;
import io.toro.search.core.search.util.Arrays2;
import io.toro.search.core.searchengine.ide.search.unit.Line;
import io.toro.search.core.searchengine.ide.search.unit.SearchMatch;
import io.toro.search.core.searchengine.ide.search.unit.SearchMatches;
import io.toro.search.core.searchengine.ide.search.unit.SearchResults;
import io.toro.search.core.searchengine.ide.search.unit.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;

public class ContentSearchJob implements SearchJob<SearchResults> {

    private final SearchDocumentResult results;
    private Pattern searchPattern;
    private final ExecutorService executorService;

    public ContentSearchJob(SearchDocumentResult results, Pattern searchPattern, ExecutorService executorService) {
        this.results = results;
        this.executorService = executorService;
        this.searchPattern = searchPattern;
    }

    @Override
    public SearchResults search(IndexSearcher searcherToUse) throws SearchException {
        ExecutorCompletionService<SearchMatches> completionService = new ExecutorCompletionService<>(executorService);

        // The size of this list sets how many results are taken below, one per submitted job.
        List<Future<SearchMatches>> matchesFuture = new ArrayList<>(results.getTotalHits());
        try {
            for (Document doc : results.getDocuments()) {
                String id = doc.get("id");
                String contentType = doc.get("content_type");
                String namespace = doc.get("namespace");
                Future<SearchMatches> future = completionService.submit(new ContentParserJob(searchPattern, doc, id, contentType, namespace));
                matchesFuture.add(future);
            }

            List<SearchMatches> matches = new ArrayList<>();
            for (int i = 0; i < matchesFuture.size(); i++) {
                // take blocks until any job finishes; get rethrows a job's failure, which the
                // catch wraps in a SearchException that ends the search.
                matches.add(completionService.take().get());
            }

            return new SearchResults(matches);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    private static class ContentParserJob implements Callable<SearchMatches> {

        private final Pattern pattern;
        private final Document document;
        /**
         * Built from the document's id, content type and namespace, then filled by call with one
         * SearchMatch per regex match.
         */
        private final SearchMatches searchMatches;

        public ContentParserJob(Pattern pattern, Document document, String id, String contentType, String namespace) {
            this.pattern = pattern;
            this.document = document;
            this.searchMatches = new SearchMatches(id, contentType, namespace);
        }

        @Override
        public SearchMatches call() throws Exception {
            String content = document.get("contents");                                            //Document content
            // newLineIndices holds comma-separated character offsets of the line breaks in
            // contents. A missing field or a non-integer entry makes call fail.
            int[] newLineIndices = Arrays
                    .stream(document.get("newLineIndices").split(Pattern.quote(",")))
                    .map(String::trim).mapToInt(Integer::parseInt).toArray();

            Matcher matcher = pattern.matcher(content);        //Pattern matcher
            while (matcher.find()) {
                Collection<Line> lines = new LinkedList<>();

                int floor = Arrays2.floor(newLineIndices, matcher.start(), false);        //First line of match
                int ceiling = Arrays2.ceiling(newLineIndices, matcher.end(), false);      //Last line of match
                // Each i from floor to ceiling-1 gives the line between break i (exclusive) and
                // break i+1. With breaks [9, 20], floor 0 and ceiling 1, the one line spans
                // offsets 10 to 20 and is numbered 0+2 = 2. Every such line needs a following
                // break in newLineIndices.
                for (int i = floor; i < ceiling; i++) {
                    int start = i == -1 ? 0 : newLineIndices[i] + 1;
                    int end = newLineIndices[i + 1];

                    lines.add(new Line(content.substring(start, end), i + 2, start, end));
                }

                // The second argument is a 1-based column. With a break at 9 and a match starting
                // at 12, it is 12-9 = 3. On the first line, a start offset of 4 gives 5.
                Token token = new Token(matcher.group(),
                        floor == -1 ? matcher.start() + 1 : matcher.start() - newLineIndices[floor], matcher.start(), matcher.end());

                searchMatches.addMatches(new SearchMatch(lines, token));
            }

            return searchMatches;
        }

    }
}
