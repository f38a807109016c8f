/*
 * Holds the results of one ExportParser run: the content row it is built with and four lists that
 * the parser fills through the getters.
 */
package com.pelrotia.app.grade4.math.util.xml;

import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed export.xml of one content package: its Content row, themes (Lesson), chapters
 * (Group), exercises and questions, in document order.
 */
public class XmlEntry {

    private final Content content;
    /**
     * The lists start empty and are handed out as they are, so callers add to and read the same
     * instances; each keeps insertion order.
     */
    private final List<Lesson> lessons = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Exercise> resources = new ArrayList<>();
    /**
     * Questions of all exercises together, each linked to its exercise by parent id.
     */
    private final List<Question> rules = new ArrayList<>();

    public XmlEntry(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Exercise> getResources() {
        return resources;
    }

    public List<Question> getRules() {
        return rules;
    }
}
