package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses HTML-like source with template search expressions. results, listMode and lastMatchStart
 * carry state between calls, so calls on one instance must not overlap.
 */
public class TemplateParser {

    private AppManager app = null;
    private Boolean listMode = false;   // if true then extract all instances of a list
    private ArrayList results = new ArrayList();
    private int lastMatchStart = 0;     // the start of the last tag found with a call to findElement, or -1 if none was found

    public TemplateParser(AppManager appctx) {
        app = appctx;
    }

    public String resolveUrl(String url, String extractedLink) {

        // length values
        Integer urlLength = url.length();
        Integer linkLength = extractedLink.length();

        // resolve http links
        if (linkLength >= 4 && extractedLink.substring(0,4).equals("http")) {
            // protocol specified in extracted link - nothing needs to be done
            CaptiveManager.appendLog("Absolute link: " + CaptiveManager.describeCached(extractedLink));
        // resolve protocol relative links (starting with //)
        } else if (linkLength >= 2 && extractedLink.substring(0,2).equals("//")) {
            // no protocol specified in extracted link - add the one used to access the target dialog
            String protocol = url;
            if (urlLength >= 5 && url.substring(0,5).equals("http:")) {
                protocol = url.substring(0,5);
            } else if (urlLength >= 6 && url.substring(0,6).equals("https:")) {
                protocol = url.substring(0,6);
            }
            CaptiveManager.appendLog("Protocol relative link: " + CaptiveManager.describeCached(url + " + " + extractedLink + " = " + protocol + extractedLink));
            extractedLink = protocol + extractedLink;
        } else if (linkLength >= 1 && extractedLink.substring(0,1).equals("/")) {
            // host relative link: so we need to extract the protocol and hostname from a url
            String path = url;
            if (urlLength >= 8 && url.substring(0,7).equals("http://") && url.indexOf("/", 8) > 0) {
                path = url.substring(0, url.indexOf("/",8));
            } else if (urlLength >= 9 && url.substring(0,8).equals("https://") && url.indexOf("/", 9) > 0) {
                path = url.substring(0, url.indexOf("/",9));
            }
            // add the prefix
            CaptiveManager.appendLog("Host relative link: " + CaptiveManager.describeCached(url + " + " + extractedLink + " = " + path + extractedLink));
            extractedLink = path + extractedLink;
        } else {
            // url relative link
            // NOTE: we need to remove parameters from the url
            String path = url;
            // The query is dropped first so a '/' inside it is not taken as the last path slash.
            if (url.indexOf("?") >= 0) {
                path = url.substring(0, url.indexOf("?"));
            }
            if (path.lastIndexOf("/") >= 0 && linkLength > 0) {     // only chop path up to the last slash if the linkLength in >0 and there are slashes in the path
                if (path.indexOf("://") >= 0 && path.lastIndexOf("/") == path.indexOf("://") + 2) {
                    // only a protocol and host: keep the host and add the root slash
                    path = path + "/";
                }
                path = path.substring(0, path.lastIndexOf("/") + 1);
            }
            CaptiveManager.appendLog("Path relative link: " + CaptiveManager.describeCached(url + " + " + extractedLink + " = " + path + extractedLink));
            extractedLink = path + extractedLink;
        }
        return extractedLink;
    }

    public ArrayList extractAll(String url, String s, String element, String search) {
        // List mode makes an index-less "/" segment collect every instance rather than only the
        // first.
        listMode = true;
        expand(url, s, element, search);
        // A copy is returned because the next call on this parser clears results.
        return (ArrayList)results.clone();
    }

    /**
     * element must be the lower-cased copy of s, because "#" and "/" find positions in element and
     * cut them from s. Every call clears results and resets listMode to false before returning.
     */
    public String expand(String url, String s, String element, String search) {
        // expands a search expression ( !, ?, =, ^, $, #, +, / ) against the url or the source s
        results.clear();
        if (search.length() == 0) {
            return "";
        }
        String result = "";
        String target = search;

        // a leading field is treated as plain text
        if (target.startsWith("<<")) {
            target = "!" + target;
        }

        // replace embedded values
        Integer startTagIndex = target.indexOf("<<");
        while (startTagIndex >= 0) {
            Integer endTagIndex = target.indexOf(">>", startTagIndex);
            if (endTagIndex < 0) {
                break;
            }
            String field = target.substring(startTagIndex, endTagIndex + 2);
            String embedded = "";
            if (field.length() > 4) {
                embedded = expand(url, s, element, field.substring(2, field.length() - 2));
                // Escaping < and > means a substituted value holding "<<" cannot form a new field
                // when the scan restarts from the beginning. The escapes are undone only after
                // every field is replaced.
                embedded = embedded.replace("<", "\\<");
                embedded = embedded.replace(">", "\\>");
            }
            target = target.replace(field, embedded);
            // now look for the next field
            startTagIndex = target.indexOf("<<");
        }
        result = target.replace("\\<", "<");
        result = result.replace("\\>", ">");

        // apply search terms
        if (result.startsWith("!")) {
                // plain text just remove the leading !
                result = result.substring(1);
        } else if (result.startsWith("?")) {
            // parameter in url
            result = result.substring(1);
            result = getQueryParam(url, result);
        } else if (result.startsWith("=")) {
            // nothing required
            result = result.substring(1);
        } else if (result.startsWith("^")) {
            // extract regex within source s
            result = result.substring(1);
            try {
                Pattern pattern = Pattern.compile(result);
                Matcher matcher = pattern.matcher(s);
                if (matcher.find()) {
                    // group(1) needs a capturing group. Without one, or when nothing matches, the
                    // result stays the pattern text minus the '^'.
                    result = matcher.group(1);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (result.startsWith("$")) {
            result = result.substring(1);
            // return a named value from the connection, the user details or the url
            if (result.equalsIgnoreCase("url")) {
                result = url;
            } else if (result.equalsIgnoreCase("ssid")) {
                result = app.getScanCache().getConnectedSsid();
            } else if (result.equalsIgnoreCase("bssid")) {
                result = app.getScanCache().getConnectedBssid();
            } else if (result.equalsIgnoreCase("ipaddress")) {
                result = app.getScanCache().getConnectedIpAddress();
            } else if (result.equalsIgnoreCase("macaddress")) {
                result = app.getScanCache().getConnectedMac();
            } else if (result.equalsIgnoreCase("name")) {
                result = app.getReportBuilder().getName();
            } else if (result.equalsIgnoreCase("email")) {
                result = app.getReportBuilder().getEmail();
            } else if (result.equalsIgnoreCase("username")) {
                result = app.getReportBuilder().getUsername();
            } else if (result.equalsIgnoreCase("password")) {
                result = app.getReportBuilder().getPassword();
            } else if (result.equalsIgnoreCase("latitude")) {
                result = app.getPerformanceMonitor().getLatitude().toString();
            } else if (result.equalsIgnoreCase("longitude")) {
                result = app.getPerformanceMonitor().getLongitude().toString();
            } else if (result.equalsIgnoreCase("version")) {
                result = app.getDataUploader().getAppInfo().getVersion().toString();
            }
        } else if (result.startsWith("#")) {
            // value between start/end strings
            String tag = result.substring(1).toLowerCase();
            // if the strings are not found the search text itself is returned
            result = search;
            Integer threeDotsIndex = tag.indexOf("...");
            // The end string must be non-empty. If it is empty, or either string is missing, the
            // original search text is returned with its fields unexpanded.
            if (threeDotsIndex >= 0 && threeDotsIndex < tag.length() - 3) {
                String tag2 = tag.substring(threeDotsIndex + 3);
                tag = tag.substring(0, threeDotsIndex);
                Integer tagIndex = element.indexOf(tag);
                if (tagIndex >= 0) {
                    Integer tag2Index = element.indexOf(tag2, tagIndex + tag.length());
                    if (tag2Index >= 0) {
                        result = s.substring(tagIndex + tag.length(), tag2Index);
                    }
                }
            }
        } else if (result.startsWith("+")) {
            // value from the last action or set based on this action (depending on presence and content)
            Integer type = 0;
            String ref = "";
            String value = "";
            String ssid = "";
            try {
                // The format is "+", a one-digit type, a one-character ref, then the value name,
                // e.g. "+2Auser". A shorter or non-digit form throws and yields "".
                type = Integer.parseInt(result.substring(1, 2));
                ref = result.substring(2, 3);
                value = result.substring(3);
                ssid = app.getScanCache().getConnectedSsid();
                if (ssid.length() > 0) {
                    CaptiveInputEntry wifiInputValue = app.getWifiStats().formatText(ssid, value);
                    // look for types that might have changed and delete the incorrect entries
                    ArrayList<CaptiveInputEntry> possibleDuds = app.getWifiStats().loadAll();
                    // Stored entries with this type but a different name are removed.
                    for (CaptiveInputEntry e : possibleDuds) {
                        if (e.priority == type && ! e.name.equals(value)) {
                            app.getWifiStats().removeById(e.id);
                        }
                    }
                    // With no stored entry the input is registered empty and "" is returned. A
                    // stored value is decoded only when marked populated.
                    if (wifiInputValue == null) {
                        // set the new type
                        app.getWifiStats().addInput(ssid, type, ref, value, "", false);
                        result = "";
                    } else {
                        if (wifiInputValue.populated) {
                            result = app.getDataUploader().decodeValue(wifiInputValue.value);
                        } else {
                            result = "";
                        }
                        try {
                            // The entry is re-added only when its type, ref or name differs from
                            // this expression. It keeps the current value and populated flag.
                            if (wifiInputValue.priority != type || ! wifiInputValue.type.equalsIgnoreCase(ref) || ! wifiInputValue.name.equals(value)) {
                                // the type has changed with an update in the data so record it
                                app.getWifiStats().addInput(ssid, type, ref, value, result, wifiInputValue.populated);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Logger.logException(e);
                result = "";
            }
        } else if (result.startsWith("/")) {
            // extract the specified elements (separated by slashes), or properties/element contents
            String[] path = result.substring(1).split("/");
            Integer pathLength = path.length;
            String embeddedSource = element;
            String q = s;
            for (String e : path) {
                String tag = e;
                String pos = "0";
                String att = "";
                String attval = "";
                String inner = "";
                // parse any attribute
                int attStart = tag.indexOf("@");
                if (attStart >= 0) {
                    att = tag.substring(attStart + 1);
                    tag = tag.substring(0, attStart);
                }
                // parse any value identifier
                int valStart = tag.indexOf("#");
                if (valStart >= 0) {
                    attval = tag.substring(valStart + 1);
                    tag = tag.substring(0, valStart);
                }
                // parse any index
                int posStart = tag.indexOf("(");
                if (posStart >= 0) {
                    pos = tag.substring(posStart + 1).replace(")", "");
                    tag = tag.substring(0, posStart);
                }
                // parse any inner text
                int innerStart = tag.indexOf("[");
                if (innerStart >= 0) {
                    inner = tag.substring(innerStart + 1).replace("]", "");
                    tag = tag.substring(0, innerStart);
                }
                // extract the specified tag
                if (attval.length() > 0) {
                    q = extractByIdOrName(q, embeddedSource, tag, attval);
                } else if (inner.length() > 0) {
                    q = extractContaining(q, embeddedSource, tag, inner);
                } else if (pos.equals("0") && ! listMode) {
                    q = findElement(q, embeddedSource, tag, 0);
                    results.clear();
                    results.add(q);
                } else {
                    q = extractItem(q, embeddedSource, tag, Integer.parseInt(pos));
                }
                // extract any desired attributes
                if (q.length() > 0) {
                    if (att.length() > 0) {
                        q = getAttribute(q, q.toLowerCase(), att);
                    } else {
                        q = innerText(q);
                    }
                }
                // prepare for the next iteration
                pathLength--;
                if (pathLength == 0) {
                    // On the last segment every collected candidate is reduced the same way as q.
                    // This is the list extractAll returns.
                    for (Integer t = 0; t < results.size(); t++) {
                        String doc = (String)results.get(t);
                        String extractedValue;
                        if (att.length() > 0) {
                            extractedValue = getAttribute(doc, doc.toLowerCase(), att);
                        } else {
                            extractedValue = innerText(doc);
                        }
                        if (t < results.size()) {
                            results.set(t, extractedValue);
                        }
                    }
                } else {
                    // if there are more iterations then the extracted value becomes the source for the next element
                    embeddedSource = q.toLowerCase();
                }
                // check for no more extractions
                if (q.length() == 0) {
                    break;
                }
            }
            result = q;
        }
        // Searches other than "/" put their single value here, so extractAll returns at least one
        // element. The only exception is an empty search, which returns an empty list.
        if (results.size() == 0) {
            results.add(result);
        }
        listMode = false;
        return result;
    }

    public String extractItem(String url, String s, String element, Integer itemNumber) {
        // extract an unknown quantity of the tags, keeping only a specific instance
        ArrayList instances = getElements(url, s, element);
        results.clear();
        for (String i : ((ArrayList<String>)instances)) {
            results.add(i);
        }
        if (itemNumber >= instances.size()) {
            return "";
        } else {
            return (String)instances.get(itemNumber);
        }
    }

    public String extractByIdOrName(String url, String s, String element, String target) {
        // assume that this is a tag based on id or name
        // we can process these identifiers the same way
        ArrayList instances = collectValues(url, s, element, true);
        String att = "";
        results.clear();
        for (String e : ((ArrayList<String>)instances)) {

            att = getAttribute(e, e.toLowerCase(), "id");
            if (att.length() != 0 && att.equalsIgnoreCase(target)) {
                results.add(e);
                continue;
            }
            att = getAttribute(e, e.toLowerCase(), "name");
            if (att.length() != 0 && att.equalsIgnoreCase(target)) {
                results.add(e);
            }
        }
        if (results.size() > 0) {
            return (String)results.get(0);
        } else {
            return "";
        }
    }

    public String extractContaining(String url, String s, String element, String inner) {
        // assume that this is a tag which contains inner text
        // efficiency: repeated calls to lower-case here
        String innerText = inner.toLowerCase();
        ArrayList instances = collectValues(url, s, element, true);
        results.clear();
        // The whole element is searched, tags and attributes included. An outer element containing
        // a matching child therefore also matches, and it comes first.
        for (String e : ((ArrayList<String>)instances)) {
            if (e.toLowerCase().contains(innerText)) {
                results.add(e);
            }
        }
        if (results.size() > 0) {
            return (String)results.get(0);
        } else {
            return "";
        }
    }

    /**
     * Only outermost instances are collected, and replace removes every identical copy, so nested
     * ones go with their parent.
     */
    public String removeAll(String s, String url, String element) {
        ArrayList instances = getElements(s, url, element);
        for(String i : ((ArrayList<String>)instances)) {
            s = s.replace(i, "");
        }
        return s;
    }

    /**
     * Here s is the original-case source and url its lower-case copy, the order collectValues
     * expects.
     */
    public ArrayList getElements(String s, String url, String element) {
        return collectValues(s, url, element, false);
    }

    public ArrayList collectValues(String url, String s, String element, Boolean searchWithinChildren) {
        ArrayList instances = new ArrayList();
        Integer startAt = 0;
        String value = findElement(url, s, element, startAt);
        // findElement reports the match position only through lastMatchStart, so it is read right
        // after each call.
        startAt = lastMatchStart;
        while (value.length() > 0) {
            instances.add(value);
            if (searchWithinChildren) {
                // add instances within the found element
                String embeddedSource = innerText(value);
                // The recursion passes the inner text as the source and its lower-cased copy as
                // the search text.
                ArrayList embeddedInstances = collectValues(embeddedSource, embeddedSource.toLowerCase(), element, searchWithinChildren);
                for (String i : ((ArrayList<String>) embeddedInstances)) {
                    instances.add(i);
                }
            }
            // look for another instance of the element
            value = findElement(url, s, element, startAt + value.length());
            startAt = lastMatchStart;
            if (startAt < 0) {
                break;
            }
        }
        return instances;
    }

    public String decodeEntities(String s) {
        // replace embedded html entities
        s = s.replace("&lt;", "<");
        s = s.replace("&gt;", ">");
        s = s.replace("&quot;", "\"");
        s = s.replace("&apos;", "'");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        s = s.replace("&amp;", "&");
        return s;
    }

    public String extractText(String url, String s, String element) {
        String result = findElement(url, s, element, 0);
        // extract the text out of the result
        result = innerText(result);
        return result;
    }

    public String extractFirst(String url, String s, String element) {
        return findElement(url, s, element, 0);
    }

    /**
     * Positions are found in the lower-cased s and then used to cut url, so s must be url with
     * only its case changed and the same length.
     */
    public String findElement(String url, String s, String lookForElement, int searchFromIndex) {
        // url - the HTML source the element is taken from
        // s - lower-case copy of the HTML source that is searched
        // lookForElement - the element (tag) to search for
        lastMatchStart = -1;
        String value = "";
        Integer startIndex = indexOfOpenTag(url, s,lookForElement, searchFromIndex);
        Integer endIndex;
        if (startIndex >= 0) {
            endIndex = indexOfCloseTag(url, s, lookForElement, startIndex + 1);
            Integer embeddedStartIndex = indexOfOpenTag(url, s, lookForElement, startIndex + 1);
            // Each open tag of the same name found before the current end moves the end on to a
            // later close tag, so nested elements stay inside the match.
            while (endIndex >= 0 && embeddedStartIndex >= 0 && embeddedStartIndex < endIndex) {
                // skip the embedded element: move on to the next open tag and close tag
                embeddedStartIndex = indexOfOpenTag(url, s, lookForElement, embeddedStartIndex + 1);
                endIndex = indexOfCloseTag(url, s, lookForElement, endIndex + 1);
            }
            // endIndex should now be set to the real end of the element
            if (endIndex > url.length()) {
                endIndex = url.length();
            }
            if (endIndex >= 0) {
                value = url.substring(startIndex, endIndex);
            } else {
                value = url.substring(startIndex);
            }
            lastMatchStart = startIndex;
        }
        return value;
    }

    private int indexOfOpenTag(String url, String s, String lookForElement, int searchFromIndex) {
        // find the first instance of <element followed by a space, a slash or > (but not <links etc.) starting from searchFromIndex
        lookForElement = lookForElement.toLowerCase();
        int lengthToCheck = lookForElement.length() + 1;
        int maxIndex = s.length();
        Integer startIndex = searchFromIndex;
        while (startIndex >= 0 && startIndex < maxIndex) {
            startIndex = s.indexOf("<" + lookForElement, startIndex);
            // The match needs one more character after "<element" to test, so a match at the very
            // end counts as not found. For "a", "<ab" is skipped, while "<a " and "<a>" are
            // accepted.
            if (startIndex + lengthToCheck >= maxIndex) {
                startIndex = -1;
            }
            if (startIndex < 0) {
                break;
            }
            String startLetters = s.substring(startIndex + lengthToCheck, startIndex + lengthToCheck + 1);
            if (startLetters.equals(" ") || startLetters.equals("/") || startLetters.equals(">")) {
                break;
            }
            // increase the startIndex so we can check for other elements
            startIndex += lengthToCheck;
        }
        if (startIndex < maxIndex) {
            return startIndex;
        } else {
            return -1;
        }
    }

    private int indexOfCloseTag(String url, String s, String lookForElement, int searchFromIndex) {
        // check for the self-closing tag ... lookForElement=/>... [alternative close tag]
        // NOTE: this code should only be called with searchFromIndex set to the next letter after the open tag
        if (s.indexOf(">", searchFromIndex) < 0) {
            return -1;
        }
        // The character before the first '>' after searchFromIndex decides self-closing.
        // searchFromIndex must be at least 1, or the substring start can go negative.
        String endLetters = s.substring(s.indexOf(">", searchFromIndex) - 1, s.indexOf(">", searchFromIndex));
        if (endLetters.equals("/")) {
            return s.indexOf(">", searchFromIndex) + 1;
        }
        lookForElement = lookForElement.toLowerCase();
        int length = lookForElement.length() + 2;
        int maxIndex = s.length();
        Integer startIndex = searchFromIndex;
        while (startIndex >= 0 && startIndex < maxIndex) {
            startIndex = s.indexOf("</" + lookForElement, startIndex);
            if (startIndex < 0) {
                break;
            }
            endLetters = ">";
            // A close tag running to the end of the source is accepted as if followed by '>'.
            if (startIndex + length < maxIndex) {
                endLetters = s.substring(startIndex + length, startIndex + length + 1);
            }
            if (endLetters.equals(">") || endLetters.equals(" ") || endLetters.equals("\r") || endLetters.equals("\n")) {
                break;
            }
            startIndex += length;
        }
        if (startIndex >= maxIndex) {
            startIndex = -1;
        }
        // When no usable close tag is found, the end falls back to the first '>' after
        // searchFromIndex, so an unclosed element yields just its opening tag.
        Integer endIndex = s.indexOf(">", startIndex < 0 ? searchFromIndex : startIndex);
        if (endIndex >= 0) {
            // return the position after the > character
            return endIndex + 1;
        } else {
            return -1;
        }
    }

    public String getAttribute(String s, String sLower, String attribute) {
        // find the value of the specified attribute in s (starting with <)
        String result = "";
        // Spaces around '=' are removed so "id = x" matches. One pass can leave some: "id  =  x"
        // needs two. sLower is rebuilt so its positions still line up with s.
        if (s.contains(" =") || s.contains("= ")) {
            while (s.contains(" =") || s.contains("= ")) {
                s = s.replace(" =", "=");
                s = s.replace("= ", "=");
            }
            sLower = s.toLowerCase();
        }
        int firstEnd = sLower.indexOf(">");
        // The leading space keeps "id" from matching inside "data-id". An attribute preceded by a
        // tab or newline is not found.
        String lengthToSkip = " " + attribute.toLowerCase() + "=";
        Integer valueStartsAt = sLower.indexOf(lengthToSkip);
        // Only the opening tag is searched. With no '>' at all, firstEnd is -1 and the result is
        // always "".
        if (valueStartsAt < 0 || valueStartsAt >= firstEnd) {
            // attribute not found before the end of the opening tag
            result = "";
        } else {
            valueStartsAt += lengthToSkip.length();
            // valueStartsAt is before firstEnd here, so at least the '>' follows and this
            // one-character read stays in range.
            String startQuote = s.substring(valueStartsAt, valueStartsAt + 1);
            if (startQuote.equals("\"") || startQuote.equals("'")) {
                // value in quotes
                Integer quoteStartsAt = valueStartsAt + 1;
                Integer quoteEndsAt = s.indexOf(startQuote, quoteStartsAt);
                if (quoteEndsAt > 0) {
                    result = s.substring(quoteStartsAt, quoteEndsAt);
                } else {
                    // the value may be unquoted
                    int length = s.length();
                    int space = s.indexOf(" ", quoteStartsAt);
                    int slash = s.indexOf("/>", quoteStartsAt);
                    int close = s.indexOf(">", quoteStartsAt);
                    // A missing delimiter is set to length so it never wins the minimum. If no
                    // delimiter is found at all, the result is "".
                    if (space <= 0) {
                        space = length;
                    }
                    if (slash <= 0) {
                        slash = length;
                    }
                    if (close <= 0) {
                        close = length;
                    }
                    Integer valueEndsAt = Math.min(space, Math.min(slash, close));
                    if (valueEndsAt > 0 && valueEndsAt < s.length()) {
                        result = s.substring(quoteStartsAt, valueEndsAt);
                    } else {
                        result = "";
                    }
                }
            } else {
                // the value may be unquoted
                int length = s.length();
                int space = s.indexOf(" ", valueStartsAt);
                int slash = s.indexOf("/>", valueStartsAt);
                int close = s.indexOf(">", valueStartsAt);
                if (space <= 0) {
                    space = length;
                }
                if (slash <= 0) {
                    slash = length;
                }
                if (close <= 0) {
                    close = length;
                }
                Integer valueEndsAt = Math.min(space, Math.min(slash, close));
                if (valueEndsAt > 0 && valueEndsAt < s.length()) {
                    result = s.substring(valueStartsAt, valueEndsAt);
                } else {
                    result = "";
                }
            }
        }
        // Decode HTML entities
        try {
            result = decodeEntities(result);
        } catch (Exception e) {
        }
        return result;
    }

    public String innerText(String s) {
        String result = "";
        // Returns the trimmed text between the end of the first tag and the last '<'. "<a href=x>
        // hi </a>" gives "hi"; a self-closing or tag-free string gives "".
        int start = s.indexOf("<");
        if (start >= 0) {
            start = s.indexOf(">", start);
            if (start >= 0) {
                int end = s.lastIndexOf("<");
                if (end > start) {
                    result = s.substring(start + 1, end).trim();
                }
            }
        }
        return result;
    }

    public String getQueryParam(String url, String param) {
        // get the value of the parameter from the url
        String result = "";
        String urlLower = url.toLowerCase();
        String paramLower = param.toLowerCase();
        // Names match ignoring case, but the value is cut from url with its case kept and is not
        // URL-decoded. "&name=" is tried before "?name=".
        Integer startIndex = urlLower.indexOf("&" + paramLower + "=");
        // If the & doesn't exist check for a ? which would be the first param
        if (startIndex < 0) {
            startIndex = urlLower.indexOf("?" + paramLower + "=");
        }
        if (startIndex >= 0) {
            Integer valueStart = startIndex + (paramLower.length() + 2);
            // Find other params as the value delimiters
            Integer valueEnd = url.indexOf("&", valueStart);
            if (valueEnd < 0) {
                valueEnd = url.indexOf("?", valueStart);
            }
            if (valueEnd < 0) {
                valueEnd = url.length();
            }
            result = url.substring(valueStart, valueEnd);
        }
        return result;
    }

}
