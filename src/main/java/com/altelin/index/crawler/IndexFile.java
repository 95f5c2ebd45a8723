package com.altelin.index.crawler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A package's index (an NCX file): getnList gives the top-level navPoints of its navMap, empty
 * when the file can't be read.
 */
public class IndexFile {

    private final List<Node> navPoints = new ArrayList<>();

    public IndexFile(String indexFilePath) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(indexFilePath));
            NodeList maps = doc.getElementsByTagName("navMap");
            if (maps.getLength() > 0) {
                NodeList children = maps.item(0).getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    if ("navPoint".equalsIgnoreCase(children.item(i).getNodeName())) {
                        navPoints.add(children.item(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NodeList getnList() {
        return new NodeList() {
            @Override
            public Node item(int index) {
                return index >= 0 && index < navPoints.size() ? navPoints.get(index) : null;
            }

            @Override
            public int getLength() {
                return navPoints.size();
            }
        };
    }
}
