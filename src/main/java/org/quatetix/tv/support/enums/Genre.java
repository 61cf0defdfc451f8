/*
 * Film genre constants, each with a numeric code and a Chinese title, exposed through JEnum so
 * lookups such as Enums.getByCode match on the code rather than on declaration position.
 */
package org.quatetix.tv.support.enums;

/**
 * The enum Genre.
 * 影片类型
 */
public enum Genre implements JEnum {

    /**
     * Codes are not contiguous: 13, 14, 20, 21 and 33 have no constant, so Enums.getByCode returns
     * null for them. Code and ordinal also differ, e.g. HISTORY has code 15 but ordinal 13.
     */
    UNK(0, ""),
    ACTION(1, "动作", "accion", "acción", "actie", "azione", "ação", "aksiyon"),
    ANIMATION(2, "动漫", "animación", "animasyon", "animatie", "animation", "animazione", "animação", "animerat", "array"),
    ADVENTURE(3, "冒险", "abenteuer", "aventura", "aventure", "avontuur", "avventura"),
    BIOGRAPHY(4, "传记"),
    BUSINESS(5, "商业"),
    COMEDY(6, "喜剧", "comedia", "comedie", "comedy", "commedia", "commediagialo", "comédia", "comédie"),
    CRIME(7, "犯罪", "crimen"),
    DRAMA(8, "戏剧", "drama", "dram", "drame", "dramedy", "dramma"),
    DISASTER(9, "灾难"),
    DOCUMENTAIRE(10, "纪录片", "documentaire", "documental", "documentario", "documentary", "documentário", "dokumentarfilm", "dokumentär"),
    FAMILY(11, "家庭", "famiglia", "familia", "familial", "familie", "familj", "family", "família"),
    FANTASY(12, "幻想", "fantascienza", "fantasia", "fantasie", "fantastik", "fantastique", "fantasy", "fantasía", "fantazi", "faroeste"),
    HISTORY(15, "历史", "histoire", "historia", "historical", "historie", "historisch", "historisk", "history", "história"),
    HORROR(16, "恐怖", "horreur", "horror", "horrror"),
    KIDS(17, "青春"),
    /**
     * KINDER and KOMEDIE carry an empty title, as UNK does, so getTitle yields an empty string for
     * them.
     */
    KINDER(18, ""),
    KOMEDIE(19, "", "Komedi", "Komedie", "Komedija", "Komödie", "Korku"),
    MUSIC(22, "音乐", "Musica", "Musical", "Musik", "Musique", "Muziek", "Música", "Müzik"),
    MYSTERY(23, "神秘", "Mysterie", "Mystik", "Mystère"),
    NEWS(24, "新闻", ""),
    POLICIER(25, "警察", "poleziesco", "policier"),
    POLITICS(26, "政治", "Politik", "political"),
    ROMANCE(27, "浪漫", "Roman", "Romance", "Romantic", "Romantiek", "Romantik"),
    REALITY(28, "真人秀", "reality-tv"),
    SAD(29, "悲伤", "Savaş", ""),
    SCI_FI(30, "科幻", "Sci-Fi", "Science Fiction", "Science-Fiction", "Sciencefiction"),
    SHORT(31, "短片", "Skräck"),
    SOAP(32, "泡沫剧", ""),
    SPORT(34, "运动"),
    SUSPENSE(35, "悬念", "Supernatural"),
    THRILLER(36, "惊悚", "Téléfilm"),
    TV(37, "TV", "TV Film", "TV Movie", "TV-Film", "televisione film"),
    TALK(38, "脱口秀", "Talk-Show", "Tarih", "Terror"),
    WAR(39, "战争", ""),
    WESTERN(40, "西部电影", ""),
    ;

    private int code;

    private String title;

    Genre(int code, String title, String... alias) {
        this.code = code;
        this.title = title;
    }

    @Override
    public int getCode() {
        // Returns the stored code, which Enums.getByCode compares against when resolving a Genre.
        return code;
    }

    @Override
    public boolean isCode(Integer code) {
        // A null Integer counts as no match rather than being unboxed, which would throw.
        return code != null && isCode(code.intValue());
    }

    @Override
    public boolean isCode(int code) {
        // Compares against the code field, so ACTION matches 1 whatever its declaration order.
        return this.code == code;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
