/*
 * Finds, reads, validates, fingerprints and stores privacy-policy XML files named
 * privacy.<language>.xml, either bundled as assets or kept in local storage. build_privacy_params
 * prefers a local file matched to the API language, falls back to a bundled asset chosen by the
 * default locale, and sends that file name with its MD5. savePrivacyToLocal stores a downloaded
 * policy only if parsePrivacyXml accepts its content, which is the same check isPrivacyXml
 * applies.
 */
package org.quatetix.tv.player.activity.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.dialog.model.PrivacyBody;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.utils.Apps;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.support.utils.Strs;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrivacyUtils {

    /**
     * Public and not final, so it is shared mutable state; e.g. "zh_CN" gives "privacy.zh_CN.xml".
     */
    public static String FILE_NAME_FORMAT = "privacy.%s.xml";

    /**
     * 从 Assets 中读取有效隐私政策文件名（优先同语言，没有使用默认）
     */
    public static String detectBestPrivacyFileFromAsset(Context context) {
        // A null default locale falls back to "en"; candidates are the same-language file, then
        // the en file, then the zh file.
        Locale locale = ApiContext.getDefaultLocale();
        String language = locale == null ? "en" : locale.getLanguage();
        String fileName = Apps.getFirstAssetFileName(context,
                String.format(FILE_NAME_FORMAT, language), "privacy.en.xml", "privacy.zh.xml");

        return fileName;
    }

    /**
     * 从 本地存储中读取有效隐私政策文件名（优先同语同地区，没有使用默认）
     *
     * @param language 语言
     * @return 文件名，没有则返回 null
     */
    public static String detectBestPrivacyFileFromLocal(final String language) {
        // With a blank language, returns the first of the en and zh files present locally, or null
        // if neither is.
        String trimmed = Strs.trim(language);
        if (Strs.isBlank(trimmed)) {
            String fileName = null;
            for (String name : new String[] {
                    "privacy.en.xml",
                    "privacy.zh.xml",
            }) {
                if (DataStorage.defaultStorage().existPrivacy(name)) {
                    fileName = name;
                    break;
                }
            }
            return fileName;

        } else {
            // Tries the exact tag first, then its language part, e.g. "pt-BR" tries
            // privacy.pt-BR.xml, then privacy.pt.xml.
            String fileName = String.format(FILE_NAME_FORMAT, trimmed);
            if (DataStorage.defaultStorage().existPrivacy(fileName)) return fileName;

            String lang = getLang(trimmed);
            if (Strs.isBlank(lang)) return null;

            fileName = String.format(FILE_NAME_FORMAT, lang);
            return DataStorage.defaultStorage().existPrivacy(fileName) ? fileName : null;
        }
    }

    /**
     * 获取语言编码
     */
    private static String getLang(String locale) {
        // An underscore takes precedence over a hyphen; with neither, the result is null, so "fr"
        // without an exact file finds nothing.
        int v = locale.indexOf('_');
        int z = v == -1 ? locale.indexOf('-') : v;

        String lang = z == -1 ? null : locale.substring(0, z);
        return lang;
    }

    /**
     * 读取隐私政策
     */
    public static String readPrivacyXmlFromAsset(Context context, String fileName) {
        try {
            // The whole asset is decoded as UTF-8; any failure returns null.
            InputStream inputStream = context.getAssets().open(fileName);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();

            String text = new String(data, "UTF-8");
            return text;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取隐私政策
     *
     * @param fileName 隐私文件名称
     */
    public static String readPrivacyXmlFromLocal(Context context, String fileName) {
        String text = DataStorage.defaultStorage().readPrivacy(fileName);
        return text;
    }

    /**
     * 解析隐私政策XML，并验证格式
     *
     * @param xml 隐私协议内容
     * @return 解析后的隐私协议对象
     */
    public static PrivacyBody parsePrivacyXml(String xml) {
        try {
            // A blank input or any parse error returns null, so null always means invalid.
            if (Strs.isBlank(xml)) return null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 禁止 DOCTYPE，防止外部实体注入（解析器不支持该特性时忽略）
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

            PrivacyBody model = new PrivacyBody();
            Element element = document.getDocumentElement();
            model.setAttr(PrivacyBody.createAttr(element));

            // getElementsByTagName searches all descendants, and only the first contact is used.
            NodeList list = element.getElementsByTagName("contact");
            if (list != null && list.getLength() > 0) {
                model.setContact(PrivacyBody.createContact((Element) list.item(0)));
            }

            NodeList terms = element.getElementsByTagName("term");
            int termLength = terms == null ? 0 : terms.getLength();
            // Capacity is at least 10, even when there are fewer terms.
            List<PrivacyBody.Term> termList = new ArrayList<>(Math.max(10, termLength));
            model.setTerms(termList);

            for (int i = 0; i < termLength; i++) {
                PrivacyBody.Term term = PrivacyBody.createTerm((Element) terms.item(i));
                // Hidden terms are dropped from the model.
                if (term.isHidden()) continue;
                termList.add(term);
            }

            return model;

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 验证是否是隐私政策格式
     * @param xml 隐私政策文本内容
     * @return true | false
     */
    public static boolean isPrivacyXml(String xml) {
        return Strs.isNotBlank(xml) && parsePrivacyXml(xml) != null;
    }

    /**
     * Reads the stored file's MD5 from DataStorage.
     */
    public static String md5FromLocal(String fileName) {
        return DataStorage.defaultStorage().md5Privacy(fileName);
    }

    public static String md5FromAsset(Context context, String fileName) {
        String text = readPrivacyXmlFromAsset(context, fileName);
        // The hash is taken over the decoded text; an unreadable asset gives null.
        return Strs.isBlank(text) ? null : Strs.getMD5(text);
    }

    public static Map<String, String> build_privacy_params(Context context) {
        // Local storage wins whenever a matching file exists there.
        String fileName = detectBestPrivacyFileFromLocal(ApiContext.getInstance().getLanguage());

        String md5;
        if (Strs.isNotBlank(fileName)) {
            md5 = md5FromLocal(fileName);
        } else {
            fileName = detectBestPrivacyFileFromAsset(context);
            // With no asset either, md5 becomes "" and the blank file name is still passed on.
            md5 = Strs.isBlank(fileName) ? "" : md5FromAsset(context, fileName);
        }

        return ApiParams.create_privacy_params(fileName, md5);
    }

    public static void savePrivacyToLocal(Privacy body) {
        // A missing name or content that does not parse as a privacy XML silently skips the save.
        if (body == null || Strs.isBlank(body.getFileName())) return;
        if (!PrivacyUtils.isPrivacyXml(body.getFileContent())) return;

        DataStorage.defaultStorage().savePrivacy(body.getFileName(), body.getFileContent());
    }
}
