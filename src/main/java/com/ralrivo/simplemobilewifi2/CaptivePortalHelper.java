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
                int format = this.output.length();
                this.output += (this.output.length() > 0 ? "\n\n" : "") + header;
                String test = body.toLowerCase();
                ArrayList o = p.getElements(body, test, "WISPAccessGatewayParam");
                ArrayList o1 = p.getElements(body, test, "body");
                ArrayList o2 = p.getElements(body, test, "form");
                ArrayList o3 = p.getElements(body, test, "a");
                ArrayList o4 = p.getElements(body, test, "area");
                ArrayList o5 = p.getElements(body, test, "script");
                if (o.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- WISPR ---";
                    Iterator i$ = o.iterator();
                    while (i$.hasNext()) {
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + ((String) i$.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                    }
                }
                if (o1.size() > 0) {
                    String body2 = ((String) o1.get(0)).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                    if (body2.contains(">")) {
                        body2 = body2.substring(0, body2.indexOf(">") + 1);
                        String test2 = body2.toLowerCase();
                        if (test2.contains("onload") || test2.contains("javascript")) {
                            this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- BODY ---";
                            this.output += (this.output.length() > 0 ? "\n\n" : "") + body2;
                        }
                    }
                }
                if (o2.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- FORM ---";
                    Iterator i$2 = o2.iterator();
                    while (i$2.hasNext()) {
                        String form = ((String) i$2.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        if (form.contains(">")) {
                            String test3 = form.toLowerCase();
                            p.getAttribute(form, test3, "action");
                            this.output += (this.output.length() > 0 ? "\n\n" : "") + form.substring(0, form.indexOf(">") + 1);
                            Boolean returnVal = false;
                            Boolean returnVal2 = false;
                            String returnVal3 = findAttributeValue(o5, "", "action");
                            ArrayList o3l = p.getElements(form, test3, "input");
                            if (o3l.size() > 0) {
                                Iterator i$3 = o3l.iterator();
                                while (i$3.hasNext()) {
                                    String input = ((String) i$3.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                                    while (input.contains("  ")) {
                                        input = input.replace("  ", " ");
                                    }
                                    input = input.replace("< ", "<").replace(" >", ">").replace(" />", "/>");
                                    String test4 = input.toLowerCase();
                                    String str = p.getAttribute(input, test4, "type");
                                    String str2 = p.getAttribute(input, test4, "name");
                                    p.getAttribute(input, test4, "value");
                                    p.getAttribute(input, test4, "onclick");
                                    p.getAttribute(input, test4, "onsubmit");
                                    if (str2.length() == 0) {
                                        str2 = p.getAttribute(input, test4, "id");
                                    }
                                    if (str2.length() > 0) {
                                        String returnVal4 = findAttributeValue(o5, str2, "value");
                                        if (returnVal4.length() > 0) {
                                            input = "[SCRIPTED" + (returnVal4.length() > 0 ? "; set to " + returnVal4 : "") + "] " + input;
                                        }
                                    }
                                    if (str.equalsIgnoreCase("text") || str.equalsIgnoreCase("password") || str.equalsIgnoreCase("email")) {
                                        returnVal = true;
                                    }
                                    if (str.equalsIgnoreCase("submit")) {
                                        returnVal2 = true;
                                    }
                                    this.output += (this.output.length() > 0 ? "\n" : "") + input;
                                }
                            }
                            if (!returnVal2.booleanValue()) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[NO SUBMIT]";
                            }
                            if (returnVal.booleanValue()) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[INPUT REQUIRED]";
                            }
                            if (returnVal3.length() > 0) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + "[SCRIPTED ACTION; set to " + returnVal3 + "]";
                            }
                            Integer valueOf = Integer.valueOf(test3.lastIndexOf("</form>"));
                            if (valueOf.intValue() > 0) {
                                this.output += (this.output.length() > 0 ? "\n" : "") + form.substring(valueOf.intValue(), form.length());
                            }
                        }
                    }
                }
                if (o3.size() > 0 || o4.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- LINKS ---";
                    Iterator i$4 = o3.iterator();
                    while (i$4.hasNext()) {
                        String str6 = ((String) i$4.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        while (str6.contains("  ")) {
                            str6 = str6.replace("  ", " ");
                        }
                        String str7 = str6.replace("> ", ">").replace(" <", "<").replace(" />", "/>");
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + str7;
                    }
                    Iterator i$5 = o4.iterator();
                    while (i$5.hasNext()) {
                        String str8 = ((String) i$5.next()).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        while (str8.contains("  ")) {
                            str8 = str8.replace("  ", " ");
                        }
                        String str9 = str8.replace("> ", ">").replace(" <", "<").replace(" />", "/>");
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + str9;
                    }
                }
                if (o5.size() > 0) {
                    this.output += (this.output.length() > 0 ? "\n\n\n" : "") + "--- SCRIPTS ---";
                    Iterator i$6 = o5.iterator();
                    while (i$6.hasNext()) {
                        String script = ((String) i$6.next()).replace("\r", " ").replace("\t", " ");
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
                        String test5 = script.toLowerCase();
                        int start = test5.indexOf(">");
                        int end = test5.indexOf("</script>");
                        if (start + 1 < end) {
                            script = script.substring(0, start + 1) + "\n" + script.substring(start + 1, end).trim() + "\n" + script.substring(end);
                        }
                        script = tidyMarkup(script);
                        String script2 = indentBlocks(stripCall(stripCall(script, "for", "(", ")"), "if", "(", ")"));
                        this.output += (this.output.length() > 0 ? "\n\n" : "") + script2;
                    }
                }
                if (output.equals(this.app.getDataUploader().getDefaultConfig())) {
                    String tmp = "|" + this.app.getScanCache().getConnectedSsid() + "|";
                    Iterator i = getPresets().iterator();
                    while (true) {
                        if (!i.hasNext()) {
                            break;
                        }
                        Preset preset = (Preset) i.next();
                        String source = "|" + preset.name + "|";
                        if (source.contains(tmp)) {
                            output = preset.config;
                            this.app.getDataUploader().setConfigSource("Preset");
                            break;
                        }
                    }
                }
                if (this.output.length() > format) {
                    this.output = this.output.substring(0, format) + output + this.output.substring(format);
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
