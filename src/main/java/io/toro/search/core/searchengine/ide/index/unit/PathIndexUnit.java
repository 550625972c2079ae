package io.toro.search.core.searchengine.ide.index.unit;

import io.toro.search.core.index.exception.IndexUnitException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The path source {@link io.toro.search.core.index.unit.IndexUnit} to describe a
 * file or a directory
 */
public class PathIndexUnit extends SourceIndexUnit {
	
	/**
	 * When the {@link PathIndexUnit} represents a directory, the content type of
	 * the {@link PathIndexUnit} is referred to by the value of this constant.
	 */
	public static final String TYPE_FOLDER = "FOLDER";
	
	/**
	 * Holds the path the content is read from; the id and namespace passed to the parent hold its
	 * string form.
	 */
	private final Path path;

	public PathIndexUnit(Path path) {
		/*
		 * The path is used as both id and namespace; directories and paths without
		 * an extension are typed as folders.
		 */
		super(path.toString(), null,
				Files.isDirectory(path) || StringUtils.isEmpty(FilenameUtils.getExtension(path.toString())) ? TYPE_FOLDER
						: FilenameUtils.getExtension(path.toString()),
				null, path.toString(), null);
		this.path = path;
	}
	
	@Override
	public String getId() {
		return super.getId();
	}

	@Override
	public String getContent() {
		// A directory has no content of its own; an extensionless file is typed FOLDER but read.
		if (Files.isDirectory(path)) {
			return "";
		}
		
		try {
			// The bytes are decoded with the platform default charset.
			return new String(Files.readAllBytes(path));
		} catch (Exception e) {
			// Any read failure is rethrown as IndexUnitException naming the path.
			throw new IndexUnitException(String.format("Unable to get index unit content from path [%s]", path.toString()), e);
		}
	}
	
	
	/**
	 * Gets the path of this {@link PathIndexUnit}
	 */
	public Path getPath() {
		return path;
	}

}
