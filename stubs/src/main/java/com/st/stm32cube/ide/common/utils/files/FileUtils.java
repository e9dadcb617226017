/*
 * Stand-in for the host IDE's file utilities.
 */
package com.st.stm32cube.ide.common.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/** Deletes the file; a file that does not exist is not an error. */
	public static void delete(Path path) throws IOException {
		Files.deleteIfExists(path);
	}

	/** Copies the file into the folder under the given name, replacing what was there. */
	public static void copyFileInto(File source, String name, File folder) throws IOException {
		Files.copy(source.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
