/*
 * Unpacks MathJax/MathJax.zip from the app's assets into a fixed MathJax folder and marks success
 * with a .extracted file. setup is the entry point, and extraction runs again on each call until
 * the marker exists. getZipFiles streams the archive entry by entry, and writeFile copies one
 * entry to disk, deleting the partial file if a write fails.
 */
package com.altelin.ignitor;

import android.content.res.AssetManager;

import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MathJaxHelper {

    public static void setup(){
        extractMathJaxIfNotDone();
    }

    private static void extractMathJaxIfNotDone() {
        // Extraction is skipped only when both the folder and the marker exist; a failed run
        // leaves no marker, so the next setup extracts again over any files already written.
        File tempFile = new File("/data/data/com.b2c.cengage/MathJax");
        File doneFile = new File("/data/data/com.b2c.cengage/MathJax/.extracted");
        if(!tempFile.exists() || !doneFile.exists())
        {
            if(MathJaxHelper.getZipFiles()){
                try{
                    // The marker is created only when getZipFiles reports that every entry was
                    // written.
                    doneFile.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only after the whole archive has been read; any failure while opening the
     * asset, reading an entry or writing a file returns false.
     */
    public static boolean getZipFiles(){
        boolean status = false;
        try {
            String filename;
            AssetManager assetManager = IgnitorApplication.getContext().getAssets();
            InputStream is = assetManager.open("MathJax/MathJax.zip");
            ZipInputStream zipinputstream;
            ZipEntry zipentry;

            zipinputstream = new ZipInputStream(is);
            // One 1 KB buffer is reused for every entry.
            byte[] buffer = new byte[1024];
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                filename = zipentry.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (zipentry.isDirectory()) {
                    // File entries also get their parent folders created in writeFile, so an
                    // archive without directory entries still extracts.
                    _dirChecker(zipentry.getName());
                }else{
                    try{
                        MathJaxHelper.writeFile(buffer,zipinputstream,filename);
                    }catch(Error e){
                        e.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return status;
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return status;
                    }
                }

                // closeEntry moves the stream on to the next entry.
                zipinputstream.closeEntry();
            }

            zipinputstream.close();
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }

    /**
     * mkdirs creates any missing parent folders as well; its result is not checked.
     */
    private static void _dirChecker(String dir){
        File f = new File("/data/data/com.b2c.cengage/MathJax/"+ dir);
        if (!f.isDirectory()){
            f.mkdirs();
        }
    }

    /**
     * Copies the current entry in 1 KB chunks until read returns -1, replacing any existing file.
     * On a write failure it closes the stream, deletes the partial file and rethrows, and
     * getZipFiles turns that into a false result.
     */
    private static void writeFile(byte[] buffer, ZipInputStream zipinputstream , String filename) throws FileNotFoundException{
        FileOutputStream fileoutputstream;
        String entryPath = "/data/data/com.b2c.cengage/MathJax/"+ filename;

        File tempFile = new File(entryPath);
        File parentFile = tempFile.getParentFile();
        if(!parentFile.exists()){
            parentFile.mkdirs();
        }
        fileoutputstream = new FileOutputStream(entryPath);
        try {
            int count;
            while ((count = zipinputstream.read(buffer, 0, 1024)) > -1) {
                try{
                    fileoutputstream.write(buffer, 0, count);
                }catch(Exception e){
                    throw new RuntimeException(e);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            try{
                fileoutputstream.close();
            }catch(Exception ce){
                ce.printStackTrace();
            }
            tempFile.delete();
            throw new RuntimeException(e);
        }
        try{
            fileoutputstream.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
