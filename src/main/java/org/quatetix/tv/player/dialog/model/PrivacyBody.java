/*
 * Builds a privacy notice model from DOM elements. Each static factory reads the shared title,
 * type and hidden attributes through createAttr. createContact also gathers the address elements
 * under it and keeps only the visible ones. The caller assembles the body through its setters;
 * nothing here fills terms, so it stays null until setTerms is called. The title getters return
 * null when no Attr is set instead of throwing.
 */
package org.quatetix.tv.player.dialog.model;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.support.utils.Lists;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrivacyBody {

    private Attr attr;

    private Contact contact;

    private List<Term> terms;

    /**
     * Reads the attributes from the element itself, so every factory below shares the same title,
     * type and hidden rules.
     */
    public static Attr createAttr(Element node) {
        Attr v = new PrivacyBody.Attr();
        v.setTitle(node.getAttribute("title"));
        v.setType(node.getAttribute("type"));
        String hidden = node.getAttribute("hidden");
        // Hidden is true only for "true" or "hidden" in any letter case, or for exactly "1".
        // Anything else, including a missing attribute, leaves it false.
        v.setHidden("true".equalsIgnoreCase(hidden) || "1".equals(hidden) || "hidden".equalsIgnoreCase(hidden));
        return v;
    }

    public static Address createAddress(Element node) {
        PrivacyBody.Address v = new PrivacyBody.Address();
        v.setAttr(createAttr(node));
        // getTextContent joins the text of the element and all its descendants, so nested markup
        // is flattened into one string.
        v.setText(node.getTextContent());
        return v;
    }

    public static Contact createContact(Element node) {
        PrivacyBody.Contact v = new PrivacyBody.Contact();
        v.setAttr(createAttr(node));
        List<PrivacyBody.Address> list = new ArrayList<>();
        v.setAddresses(list);
        // getElementsByTagName matches address elements at any depth below the contact, in
        // document order, not only direct children.
        NodeList nl = node.getElementsByTagName("address");
        int len = nl == null ? 0 : nl.getLength();
        for (int i = 0; i < len; ++i) {
            PrivacyBody.Address addr = createAddress((Element) nl.item(i));
            // Hidden addresses are dropped here. The contact's own hidden flag is kept and is
            // checked later by hasContactAddress.
            if (!addr.isHidden()) {
                list.add(addr);
            }
        }
        return v;
    }

    public static Term createTerm(Element node) {
        PrivacyBody.Term v = new PrivacyBody.Term();
        v.setAttr(createAttr(node));
        v.setText(node.getTextContent());
        return v;
    }

    public String getTitle() {
        return attr == null ? null : attr.title;
    }

    public boolean hasContactAddress() {
        // True only when a contact exists, is not itself hidden, and kept at least one visible
        // address.
        return contact != null && !contact.isHidden() && !Lists.isEmpty(contact.addresses);
    }

    public Attr getAttr() {
        return attr;
    }

    public void setAttr(Attr attr) {
        this.attr = attr;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<Term> getTerms() {
        return terms;
    }

    public void setTerms(List<Term> terms) {
        this.terms = terms;
    }

    /**
     * One contact address: its text plus the shared attributes. isHidden is false when no Attr is
     * set.
     */
    public static class Address {

        private String text;

        private Attr attr;

        public String getTitle() {
            return attr == null ? null : attr.title;
        }

        public boolean isHidden() {
            return attr != null && attr.hidden;
        }

        public Attr getAttr() {
            return attr;
        }

        public void setAttr(Attr attr) {
            this.attr = attr;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * A contact block. createContact puts only visible addresses in its list.
     */
    public static class Contact {

        private List<Address> addresses;

        private Attr attr;

        public String getTitle() {
            return attr == null ? null : attr.title;
        }

        public boolean isHidden() {
            return attr != null && attr.hidden;
        }

        public Attr getAttr() {
            return attr;
        }

        public void setAttr(Attr attr) {
            this.attr = attr;
        }

        public List<Address> getAddresses() {
            return addresses;
        }

        public void setAddresses(List<Address> addresses) {
            this.addresses = addresses;
        }
    }

    /**
     * One term of the notice: its flattened text plus the shared attributes.
     */
    public static class Term {

        private String text;

        private Attr attr;

        public String getTitle() {
            return attr == null ? null : attr.title;
        }

        public boolean isHidden() {
            return attr != null && attr.hidden;
        }

        public Attr getAttr() {
            return attr;
        }

        public void setAttr(Attr attr) {
            this.attr = attr;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }


    /**
     * The title, type and hidden flag that createAttr reads from any element. A new Attr is
     * visible until setHidden(true).
     */
    public static class Attr {

        private String title;

        private String type;

        private boolean hidden;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
