package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public class CaptivePortalHelper {
    private AppManager app = null;
    private String output = "";
    private ArrayList presets = null;
    private HashMap cache = new HashMap();

    public CaptivePortalHelper(AppManager app) {
        this.app = app;
    }

    public void clear() {
        this.output = "";
    }

    public String getOutput() {
        return this.output;
    }

    public void appendHeader(String str) {
        this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- " + str.toUpperCase() + " ---";
    }

    public void appendLine(String str) {
        this.output += (this.output.length() > 0 ? "\n\n" : "") + str;
    }

    public String resolvePage(String header, String body, String output) {
        String resolved = (String) this.cache.get(body);
        if (resolved == null) {
            try {
                TemplateParser p = this.app.getDataUploader().getTemplateParser();
                this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "=== CAPTIVE =============\n\n";
                int headerAt = this.output.length();
                this.output += (this.output.length() > 0 ? "\n\n" : "") + header;
                String bodyLower = body.toLowerCase();
                ArrayList wisprs = p.getElements(body, bodyLower, "WISPAccessGatewayParam");
                ArrayList bodies = p.getElements(body, bodyLower, "body");
                ArrayList forms = p.getElements(body, bodyLower, "form");
                ArrayList links = p.getElements(body, bodyLower, "a");
                ArrayList areas = p.getElements(body, bodyLower, "area");
                ArrayList scripts = p.getElements(body, bodyLower, "script");
                if (wisprs.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- WISPR ---";
                    Iterator wisprIterator = wisprs.iterator();
                    while (wisprIterator.hasNext()) {
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + ((String) wisprIterator.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                    }
                }
                if (bodies.size() > 0) {
                    String bodyTag = ((String) bodies.get(0)).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                    if (bodyTag.contains(">")) {
                        bodyTag = bodyTag.substring(0, bodyTag.indexOf(">") + 1);
                        String bodyTagLower = bodyTag.toLowerCase();
                        if (bodyTagLower.contains("onload") || bodyTagLower.contains("javascript")) {
                            this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- BODY ---";
                            this.output += (this.output.length() > 0 ? "\n\n" : "") + bodyTag;
                        }
                    }
                }
                if (forms.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- FORM ---";
                    Iterator formIterator = forms.iterator();
                    while (formIterator.hasNext()) {
                        String form = ((String) formIterator.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        if (form.contains(">")) {
                            String formLower = form.toLowerCase();
                            p.getAttribute(form, formLower, "action");
                            this.output += (this.output.length() > 0 ? "\n\n" : "") + form.substring(0, form.indexOf(">") + 1);
                            Boolean needsInput = false;
                            Boolean hasSubmit = false;
                            String scriptedAction = findAttributeValue(scripts, "", "action");
                            ArrayList inputs = p.getElements(form, formLower, "input");
                            if (inputs.size() > 0) {
                                Iterator inputIterator = inputs.iterator();
                                while (inputIterator.hasNext()) {
                                    String input = ((String) inputIterator.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                                    while (input.contains("  ")) {
                                        input = input.replace("  ", " ");
                                    }
                                    input = input.replace("< ", "<").replace(" >", ">").replace(" />", "/>");
                                    String inputLower = input.toLowerCase();
                                    String type = p.getAttribute(input, inputLower, "type");
                                    String name = p.getAttribute(input, inputLower, "name");
                                    p.getAttribute(input, inputLower, "value");
                                    p.getAttribute(input, inputLower, "onclick");
                                    p.getAttribute(input, inputLower, "onsubmit");
                                    if (name.length() == 0) {
                                        name = p.getAttribute(input, inputLower, "id");
                                    }
                                    if (name.length() > 0) {
                                        String scriptedValue = findAttributeValue(scripts, name, "value");
                                        if (scriptedValue.length() > 0) {
                                            input = "[SCRIPTED" + (scriptedValue.length() > 0 ? "; set to " + scriptedValue : "") + "] " + input;
                                        }
                                    }
                                    if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password") || type.equalsIgnoreCase("email")) {
                                        needsInput = true;
                                    }
                                    if (type.equalsIgnoreCase("submit")) {
                                        hasSubmit = true;
                                    }
                                    this.output += (this.output.length() > 0 ? "\n" : "") + input;
                                }
                            }
                            if (!hasSubmit.booleanValue()) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[NO SUBMIT]";
                            }
                            if (needsInput.booleanValue()) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[INPUT REQUIRED]";
                            }
                            if (scriptedAction.length() > 0) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[SCRIPTED ACTION; set to " + scriptedAction + "]";
                            }
                            Integer formEnd = Integer.valueOf(formLower.lastIndexOf("</form>"));
                            if (formEnd.intValue() > 0) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + form.substring(formEnd.intValue(), form.length());
                            }
                        }
                    }
                }
                if (links.size() > 0 || areas.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- LINKS ---";
                    Iterator linkIterator = links.iterator();
                    while (linkIterator.hasNext()) {
                        String link = ((String) linkIterator.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        while (link.contains("  ")) {
                            link = link.replace("  ", " ");
                        }
                        String linkTag = link.replace("> ", ">").replace(" <", "<").replace(" />", "/>");
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + linkTag;
                    }
                    Iterator areaIterator = areas.iterator();
                    while (areaIterator.hasNext()) {
                        String area = ((String) areaIterator.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        while (area.contains("  ")) {
                            area = area.replace("  ", " ");
                        }
                        String areaTag = area.replace("> ", ">").replace(" <", "<").replace(" />", "/>");
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + areaTag;
                    }
                }
                if (scripts.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- SCRIPTS ---";
                    Iterator scriptIterator = scripts.iterator();
                    while (scriptIterator.hasNext()) {
                        String script = ((String) scriptIterator.next()).replace("\r", " ").replace("\t", " ");
                        while (script.contains("  ")) {
                            script = script.replace("  ", " ");
                        }
                        while (script.contains(" \n")) {
                            script = script.replace(" \n", "\n");
                        }
                        while (script.contains("\n ")) {
                            script = script.replace("\n ", "\n");
                        }
                        while (script.contains("\n\n")) {
                            script = script.replace("\n\n", "\n");
                        }
                        String scriptLower = script.toLowerCase();
                        int start = scriptLower.indexOf(">");
                        int end = scriptLower.indexOf("</script>");
                        if (start + 1 < end) {
                            script = script.substring(0, start + 1) + "\n" + script.substring(start + 1, end).trim() + "\n" + script.substring(end);
                        }
                        script = tidyMarkup(script);
                        String indented = indentBlocks(stripCall(stripCall(script, "for", "(", ")"), "if", "(", ")"));
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + indented;
                    }
                }
                if (output.equals(this.app.getDataUploader().getDefaultConfig())) {
                    String ssidKey = "|" + this.app.getScanCache().getConnectedSsid() + "|";
                    Iterator presetIterator = getPresets().iterator();
                    while (true) {
                        if (!presetIterator.hasNext()) {
                            break;
                        }
                        Preset preset = (Preset) presetIterator.next();
                        String source = "|" + preset.name + "|";
                        if (source.contains(ssidKey)) {
                            output = preset.config;
                            this.app.getDataUploader().setConfigSource("Preset");
                            break;
                        }
                    }
                }
                if (this.output.length() > headerAt) {
                    this.output = this.output.substring(0, headerAt) + output + this.output.substring(headerAt);
                }
            } catch (Exception ex) {
                if (this.output.length() > 0) {
                    Logger.logException(ex);
                }
            }
            resolved = output;
            this.cache.put(body, resolved);
        }
        return resolved;
    }

    // Looks in the scripts for an assignment to the given property and returns its value;
    // only the first script that mentions the property is examined.
    private String findAttributeValue(ArrayList list, String filter, String value) {
        String returnVal = "";
        try {
            Iterator i$2 = list.iterator();
            while (true) {
                if (!i$2.hasNext()) {
                    break;
                }
                String el = (String) i$2.next();
                String test = el.toLowerCase();
                String filterPropertyA = (filter.length() > 0 ? "." + filter.toLowerCase() + "." + value : "." + value + " ");
                String filterPropertyB = (filter.length() > 0 ? "\"" + filter.toLowerCase() + "\"" : "." + value + "=");
                String filterPropertyC = (filter.length() > 0 ? "'" + filter.toLowerCase() + "'" : "!@#$%$#@!");
                int pos = test.indexOf(filterPropertyA);
                if (pos < 0) {
                    if (test.indexOf(filterPropertyB) >= 0) {
                        pos = test.indexOf(filterPropertyB);
                    } else {
                        pos = test.indexOf(filterPropertyC);
                    }
                }
                if (pos < 0) {
                    continue;
                }
                int index = test.indexOf("=", pos);
                int index1 = test.indexOf(";", pos);
                if (index >= 0 && index1 >= 0 && index < index1 && index1 < el.length()) {
                    String str = el.substring(index + 1, index1).trim();
                    returnVal = str;
                    if (Pattern.compile("[0-9]+").matcher(str).matches()) {
                        return "\"" + str + "\"";
                    }
                    if (!str.startsWith("\"") || !str.endsWith("\"") || str.substring(1, str.length() - 1).contains("\"")) {
                        return (!str.startsWith("'") || !str.endsWith("'") || str.substring(1, str.length() - 1).contains("'")) ? "<" + str + ">" : "\"" + str.substring(1, str.length() - 1) + "\"";
                    }
                    return str;
                }
                break;
            }
            return "";
        } catch (Exception e2) {
        }
        return returnVal;
    }

    private String tidyMarkup(String script) {
        String tidied = script.replace("\n{", "{").replace("\n}", "}").replace("{\n", "{").replace("}\n", "}").replace(";\n", ";").replace("\n;", ";").replace("{", "\n{\n").replace("}", "\n}\n").replace(";", ";\n")
                .replace("\n ", "\n").replace(" \n", "\n").replace("\n\n", "\n");
        return tidied;
    }

    private String stripCall(String script, String str, String str2, String str3) {
        String tidied = collapseCallArgs(script, "\n" + str, str2, str3);
        String tidied2 = collapseCallArgs(tidied, "\n" + str + " ", str2, str3);
        String tidied3 = collapseCallArgs(tidied2, " " + str, str2, str3);
        return collapseCallArgs(tidied3, " " + str + " ", str2, str3);
    }

    // Removes line breaks inside the (possibly nested) parentheses following each keyword occurrence.
    private String collapseCallArgs(String script, String str, String str2, String str3) {
        int nested = 1;
        int pos = script.indexOf(str + str2);
        if (pos >= 0) {
            pos += (str + str2).length();
        }
        while (pos >= 0 && pos < script.length()) {
            int index = script.indexOf("(", pos);
            int end = script.indexOf(")", pos);
            int start2 = index < 0 ? script.length() : index + 1;
            int end2 = end < 0 ? script.length() : end + 1;
            if (end2 <= start2) {
                if (nested > 0) {
                    script = script.substring(0, pos) + script.substring(pos, end2).replace("\n", "") + script.substring(end2);
                    nested--;
                    pos = script.indexOf(")", pos);
                    if (pos >= 0) {
                        pos++;
                    }
                }
                if (nested == 0) {
                    pos = pos < 0 ? -1 : script.indexOf(str + str2, pos);
                    if (pos >= 0) {
                        pos += (str + str2).length();
                        nested = 1;
                    } else {
                        nested = 1;
                    }
                } else {
                    continue;
                }
            } else {
                script = script.substring(0, pos) + script.substring(pos, start2).replace("\n", "") + script.substring(start2);
                nested++;
                pos = script.indexOf("(", pos);
                if (pos >= 0) {
                    pos++;
                }
            }
        }
        return script;
    }

    // Indents the lines between braces by three spaces per nesting level.
    private String indentBlocks(String script) {
        int pos;
        int nested = 1;
        int cursor = script.indexOf("\n{\n");
        if (cursor >= 0) {
            pos = cursor + 1;
        } else {
            pos = cursor;
        }
        while (pos >= 0 && pos < script.length()) {
            int start1 = script.indexOf("\n{\n", pos + 1);
            int end1 = script.indexOf("\n}\n", pos + 1);
            int start12 = start1 < 0 ? script.length() : start1 + 1;
            int end12 = end1 < 0 ? script.length() : end1 + 1;
            if (end12 <= start12) {
                if (nested > 0) {
                    script = script.substring(0, pos + 1) + script.substring(pos + 1, end12 - 1).replace("\n", "\n" + String.format("%" + Integer.toString(nested * 3) + "s", " ")) + script.substring(end12 - 1);
                    nested--;
                }
                pos = script.indexOf("}\n", end12);
                if (pos >= 0 && nested > 0) {
                    script = script.substring(0, pos) + String.format("%" + Integer.toString(nested * 3) + "s", " ") + script.substring(pos);
                    pos = script.indexOf("}\n", end12);
                }
            } else {
                if (nested > 0) {
                    script = script.substring(0, pos + 1) + script.substring(pos + 1, start12).replace("\n", "\n" + String.format("%" + Integer.toString(nested * 3) + "s", " ")) + script.substring(start12);
                }
                nested++;
                pos = script.indexOf("{\n", start12);
            }
        }
        return script;
    }

    public synchronized ArrayList getPresets() {
        if (this.presets == null) {
            this.presets = new ArrayList();
            this.presets.add(new Preset(this, "Students", "{\"action\":\"post\",\"url\":\"/form@action\",\"post\":{\"*\":\"/form\",\"provider\":\"!Local DB\",\"username\":\"!guest\",\"password\":\"!guest\"}}"));
            this.presets.add(new Preset(this, "Residence Inn_GUEST|Residence_Inn_Guest|ResidenceInn_PUBLIC", "{\"action\":\"post\",\"url\":\"/form@action\",\"get\":{\"PROPERTY_CODE\":\"!ATWRI\",\"iZone\":\"!GUEST\",\"P_PLAN1\":\"!0.00\",\"CURRENCY\":\"!USD\",\"P_PLAN1_NAME\":\"!high speed internet\",\"SELECTED_PLAN\":\"!P_PLAN1\",\"PURCHASE_DURATION\":\"!0\"}}"));
        }
        return this.presets;
    }
}
