/*
 * Turns a manifest XML stream into a ProductStateChecker holding a customer id, a check-back date
 * and one DRMLicenseRecord per document element. The stream is parsed into a DOM whose root must
 * be a manifest element; each recognised child tag is then walked by its own nested loop, while
 * non-element nodes and unknown tags are skipped. Values found deeper in the tree fill local
 * variables that are combined into a record as each document element ends.
 */
package unnamed;

import core.otFoundation.text.otEncoding;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class ManifestParser extends ComparableObject implements ItemProvider {
    /**
     * Returns null when the stream yields no tree or its root is not manifest; otherwise it
     * returns a result even when no recognised children exist, in which case the customer id is
     * -1, the check-back date null and the license list empty.
     */
    @Override
    public final ProductStateChecker resolve(ManifestInputReader manifestInputReader) {
        otEncoding.Utf8();
        otDomTree tree = otDomParser.CreateDOMFromStream(manifestInputReader, 1);
        otXmlElement rootElement = tree == null ? null : tree.GetRootElement();
        if (rootElement == null || !rootElement.IsTagNamed("manifest")) {
            return null;
        }
        ObjectList2 licenses = new ObjectList2(DRMLicenseRecord.class);
        ObjectList2 devices = new ObjectList2(EmptyState.class);
        CalendarDate checkBack = null;
        // -1 marks that no account customerId was found; if several customerId elements occur, the
        // last one read wins.
        long customerId = -1;
        // Top-level children may come in any order, and a repeated tag is processed again, so
        // later values overwrite earlier single values while documents and devices accumulate.
        Iterator it = rootElement.GetChildren().iterator();
        while (it.hasNext()) {
            otXmlElement element = ComparableObject.asType((otXmlNode) it.next(), otXmlElement.class);
            if (element != null) {
                if (element.IsTagNamed("generated")) {
                    new CalendarDate(element.GetText());
                } else if (element.IsTagNamed("checkBack")) {
                    // A repeated checkBack element replaces the earlier date; with none, the date
                    // stays null.
                    String text = element.GetText();
                    checkBack = new CalendarDate(text);
                } else if (element.IsTagNamed("account")) {
                    Iterator it2 = element.GetChildren().iterator();
                    while (it2.hasNext()) {
                        otXmlElement accountElement = ComparableObject.asType((otXmlNode) it2.next(), otXmlElement.class);
                        // Only customerId children of account are read; other account children are
                        // ignored.
                        if (accountElement != null && accountElement.IsTagNamed("customerId")) {
                            String text = accountElement.GetText();
                            customerId = FormatUtils.parseLeadingLong(new OtString(text).value);
                        }
                    }
                } else if (element.IsTagNamed("devices")) {
                    Iterator it3 = element.GetChildren().iterator();
                    while (it3.hasNext()) {
                        otXmlElement deviceElement = ComparableObject.asType((otXmlNode) it3.next(), otXmlElement.class);
                        // Only the first deviceKey child of a device counts, because the loop
                        // breaks there; a device without one adds nothing to the list.
                        if (deviceElement != null && deviceElement.IsTagNamed("device")) {
                            Iterator it4 = deviceElement.GetChildren().iterator();
                            EmptyState deviceInfo = null;
                            while (it4.hasNext()) {
                                otXmlElement devicePart = ComparableObject.asType((otXmlNode) it4.next(), otXmlElement.class);
                                if (devicePart != null && devicePart.IsTagNamed("deviceKey")) {
                                    devicePart.GetText();
                                    deviceInfo = new EmptyState();
                                    break;
                                }
                            }
                            if (deviceInfo != null) {
                                devices.addItem(deviceInfo);
                            }
                        }
                    }
                } else if (element.IsTagNamed("documents")) {
                    Iterator it5 = element.GetChildren().iterator();
                    while (it5.hasNext()) {
                        otXmlElement documentElement = ComparableObject.asType((otXmlNode) it5.next(), otXmlElement.class);
                        if (documentElement != null && documentElement.IsTagNamed("document")) {
                            Iterator it6 = documentElement.GetChildren().iterator();
                            long productId = 0L;
                            boolean showInlineCopyright = false;
                            int violationPolicy = 0;
                            int authorizedInstallCount = 0;
                            String key = null;
                            StoreInfoSyncer expiration = null;
                            while (it6.hasNext()) {
                                otXmlElement documentPart = ComparableObject.asType((otXmlNode) it6.next(), otXmlElement.class);
                                if (documentPart != null) {
                                    if (documentPart.IsTagNamed("primaryProductId")) {
                                        String text = documentPart.GetText();
                                        productId = FormatUtils.parseLeadingLong(new OtString(text).value);
                                    } else if (documentPart.IsTagNamed("key")) {
                                        key = documentPart.GetText();
                                    } else if (documentPart.IsTagNamed("timeLimited")) {
                                        // Each timeLimited element builds a fresh expiration from
                                        // its own children; a second one in the same document
                                        // replaces the first.
                                        Iterator it7 = documentPart.GetChildren().iterator();
                                        boolean trial = false;
                                        CalendarDate expirationDate = null;
                                        while (it7.hasNext()) {
                                            otXmlElement limitElement = ComparableObject.asType((otXmlNode) it7.next(), otXmlElement.class);
                                            if (limitElement != null) {
                                                if (limitElement.IsTagNamed("expires")) {
                                                    String expires = limitElement.GetText();
                                                    // Only the exact, case-sensitive text never leaves
                                                    // the date null; anything else, for example Never,
                                                    // is handed to CalendarDate as a date.
                                                    if (expires != "never" && !StringUtils.equals(expires, "never")) {
                                                        expirationDate = new CalendarDate(expires);
                                                    }
                                                } else if (limitElement.IsTagNamed("type")) {
                                                    // trial is true only for the exact text trial; a
                                                    // later type element overrides an earlier one, and
                                                    // no type element leaves it false.
                                                    trial = limitElement.GetText() == "trial" || StringUtils.equals(limitElement.GetText(), "trial");
                                                }
                                            }
                                        }
                                        expiration = new StoreInfoSyncer(expirationDate, trial);
                                    } else {
                                        if (documentPart.IsTagNamed("showInlineCopyright")) {
                                            String text = documentPart.GetText();
                                            showInlineCopyright = (text == "false" || StringUtils.equalsIgnoreCase(text, "false")) ? false : true;
                                        } else if (documentPart.IsTagNamed("drm")) {
                                            Iterator it8 = documentPart.GetChildren().iterator();
                                            while (it8.hasNext()) {
                                                otXmlElement drmElement = ComparableObject.asType((otXmlNode) it8.next(), otXmlElement.class);
                                                if (drmElement != null) {
                                                    if (drmElement.IsTagNamed("maxDevices")) {
                                                        String text = drmElement.GetText();
                                                        // parsed but not kept
                                                        new OtString(text).toInt();
                                                    } else if (drmElement.IsTagNamed("violationPolicy")) {
                                                        String text = drmElement.GetText();
                                                        // The parsed policy number is kept; a repeated
                                                        // violationPolicy replaces it.
                                                        violationPolicy = new OtString(text).toInt();
                                                    } else if (drmElement.IsTagNamed("authorizedInstall")) {
                                                        Iterator it9 = drmElement.GetChildren().iterator();
                                                        while (it9.hasNext()) {
                                                            otXmlElement installElement = ComparableObject.asType((otXmlNode) it9.next(), otXmlElement.class);
                                                            // Only status children of authorizedInstall are
                                                            // read, and the last one in the document wins.
                                                            if (installElement != null && installElement.IsTagNamed("status")) {
                                                                String text = installElement.GetText();
                                                                authorizedInstallCount = new OtString(text).toInt();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // One record is added for every document element, even one with no
                            // recognised children, which then carries all the defaults above.
                            licenses.addItem(new DRMLicenseRecord(productId, key, expiration, showInlineCopyright, violationPolicy, authorizedInstallCount));
                        }
                    }
                }
            }
        }
        // The customer id, check-back date and all collected document records go into the result.
        return new ProductStateChecker(customerId, checkBack, licenses);
    }
}
