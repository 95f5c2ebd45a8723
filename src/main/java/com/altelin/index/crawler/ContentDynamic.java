package com.altelin.index.crawler;

import com.altelin.android.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One content_dynamic row as IndexCrawler builds it: either set field by field, or read from a
 * package's info.json (a JSON array whose first object holds the row under the column names).
 * The table's NOT NULL text columns start out empty.
 */
public class ContentDynamic {

    private String book_id = "", uri = "", class_type = "", parameters = "", name = "", is_content = "",
            is_assessment = "", is_homework = "", show_in_live_page = "", show_in_toc = "",
            glossary_meaning = "", src, passwd = "", type, parentPath = "", file_type;
    public String guid, target_guid, parent_guid;
    public boolean is_streamable;

    public ContentDynamic() {
    }

    /** Reads info.json; a file that is missing or not such an array leaves the row empty. */
    public ContentDynamic(String infoJsonFilePath) {
        try {
            JSONObject info = new JSONArray(FileUtils.getFileData(infoJsonFilePath)).getJSONObject(0);
            book_id = info.optString("book_id", book_id);
            uri = info.optString("uri", uri);
            class_type = info.optString("class", class_type);
            parameters = info.optString("parameters", parameters);
            name = info.optString("name", name);
            is_content = info.optString("is_content", is_content);
            is_assessment = info.optString("is_assessment", is_assessment);
            is_homework = info.optString("is_homework", is_homework);
            show_in_live_page = info.optString("show_in_live_page", show_in_live_page);
            show_in_toc = info.optString("show_in_toc", show_in_toc);
            glossary_meaning = info.optString("glossary_meaning", glossary_meaning);
            src = info.optString("src", null);
            file_type = info.optString("file_type", null);
            guid = info.optString("guid", null);
            target_guid = info.optString("target_guid", null);
            parent_guid = info.optString("parent_guid", null);
            is_streamable = info.optBoolean("is_streamable", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBook_id() { return book_id; }
    public void setBook_id(String book_id) { this.book_id = book_id; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getClass_type() { return class_type; }
    public void setClass_type(String class_type) { this.class_type = class_type; }
    public String getParameters() { return parameters; }
    public void setParameters(String parameters) { this.parameters = parameters; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIs_content() { return is_content; }
    public void setIs_content(String is_content) { this.is_content = is_content; }
    public String getIs_assessment() { return is_assessment; }
    public void setIs_assessment(String is_assessment) { this.is_assessment = is_assessment; }
    public String getIs_homework() { return is_homework; }
    public void setIs_homework(String is_homework) { this.is_homework = is_homework; }
    public String getShow_in_live_page() { return show_in_live_page; }
    public void setShow_in_live_page(String show_in_live_page) { this.show_in_live_page = show_in_live_page; }
    public String getShow_in_toc() { return show_in_toc; }
    public void setShow_in_toc(String show_in_toc) { this.show_in_toc = show_in_toc; }
    public String getGlossary_meaning() { return glossary_meaning; }
    public void setGlossary_meaning(String glossary_meaning) { this.glossary_meaning = glossary_meaning; }
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public void setPasswd(String passwd) { this.passwd = passwd; }
    public void setType(String type) { this.type = type; }
    public String getParentPath() { return parentPath; }
    public void setParentPath(String parentPath) { this.parentPath = parentPath; }
    public String getFile_type() { return file_type; }
    public void setFile_type(String file_type) { this.file_type = file_type; }
}
