/*
 * Command-line driver that builds a search engine configuration, indexes every visible file under
 * a source folder, then runs one text query and prints the result. Arguments are the index
 * directory, the source directory and the query text, in that order, and each missing one falls
 * back to a built-in default.
 */
package io.toro.search.core;

import io.toro.search.core.configuration.SearchEngineConfig;
import io.toro.search.core.searchengine.ide.impl.IDESearchEngineComponent;
import io.toro.search.core.searchengine.impl.lucene.query.Query;
import io.toro.search.core.searchengine.impl.lucene.query.TextQuery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.lucene.index.IndexWriterConfig;

public class Main {

    public static void main(String[] args) throws Exception {

        // OpenMode.CREATE replaces any index already in that directory on every run.
        SearchEngineConfig.SearchEngineConfigBuilder builder = new SearchEngineConfig.SearchEngineConfigBuilder(Paths.get(args.length > 0 ? args[0] : "/Users/demo.user/Desktop/index/indexDirectory")).openMode(IndexWriterConfig.OpenMode.CREATE);
        SearchEngineConfig config = builder.build();

        IDESearchEngineComponent searchEngine = new IDESearchEngineComponent("ide",config);

        Path sourcePath = Paths.get(args.length > 1 ? args[1] : "/Users/demo.user/Desktop/index/code");
        // Files.walk recurses through all levels and includes the start path itself; dropping
        // directories and hidden files means a plain-file start path yields just that file.
        Path[] paths = Files.walk(sourcePath).filter(path -> !Files.isDirectory(path) && !path.toFile().isHidden()).toArray(Path[]::new);

        searchEngine.index(paths);
        Thread.sleep(1000);

        Query query = new TextQuery(args.length > 2 ? args[2] : " overboard  uproar  cavern  combine  ");
        System.out.println(searchEngine.search(query));
    }


}
