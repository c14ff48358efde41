package main.Library;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers that pack files into a ZIP archive and unpack one into a directory.
 */
public class Zipper {
    static Integer BUFFER_SIZE =1024;

    /**
     * Заархивирует файлы и записывает их в файл zipName
     * @param files - файлы для архивирования
     * @throws IOException
     */
    public static void zip(ArrayList files, String zipName) throws IOException {
        int count;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipName)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            // Each item is used through toString() as a file path. A missing file throws and ends
            // the whole archive, which is still closed by the outer finally.
            for (Object item: files) {

                FileInputStream fi = new FileInputStream(item.toString());
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // The entry name is the text after the last "/" only, so two files with the
                    // same name in different folders produce duplicate entries.
                    ZipEntry entry = new ZipEntry(item.toString().substring(item.toString().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    while((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            out.close();
        }
    }

    /**
     * Разархивирует zipPath в дирректорию destDir
     * @param zipPath (String, путь к исходному ZIP-архиву)
     * @param destDir (String, путь куда разархивировать (вконце слеш не обязателен))
     * @throws IOException when the archive cannot be read or a file cannot be written
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        FileInputStream fis;
        //buffer for read and write data to file
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // A trailing slash is added because entry names are appended to destDir by plain
            // string concatenation.
            if (!destDir.endsWith("/")){
                destDir = destDir + "/";
            }
            File fDestDir = new File(destDir);

            if (!fDestDir.isDirectory())
                fDestDir.mkdirs();

            String basePath = fDestDir.getCanonicalPath();
            // The separator is appended so that a sibling such as "/data/out2" does not pass a
            // prefix test against "/data/out".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis, BUFFER_SIZE));
            try {
                ZipEntry ze;
                int count;
                while ((ze = zis.getNextEntry()) != null) {
                    //get the zipped file list entry
                    String fileName = destDir + ze.getName();
                    File fileToCreate = new File(fileName);
                    String targetPath = fileToCreate.getCanonicalPath();
                    // Entries whose canonical path falls outside destDir, for example through
                    // "../" in the name, are skipped rather than written. The equals test keeps an
                    // entry that resolves to destDir itself.
                    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                        zis.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        if (fileToCreate.isDirectory() == false) {
                            fileToCreate.mkdirs();
                        }
                        continue;
                    }
                    // Some archives carry no directory entries, so the parent of each file is
                    // created before it is written.
                    File parentDir = fileToCreate.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }
                    //if file is not directory then write the file
                    FileOutputStream fout = new FileOutputStream(fileToCreate, false);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
                    try {
                        while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bufferOut.write(buffer, 0, count);
                        }
                        //close the current entry of zipped file
                        zis.closeEntry();
                    }
                    finally {
                            bufferOut.flush();
                            bufferOut.close();
                    }
                }
            }
            finally {
                //finally close the zip file
                zis.close();
            }
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
