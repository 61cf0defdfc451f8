/*
 * Holds one stream record in a fixed binary layout and converts it to and from Stream objects.
 * read and write use the same field order through DataInput and DataOutput: a leading int32 size,
 * the primitive fields in declaration order, then four modified-UTF-8 strings. asStream and from
 * copy a subset of fields between the two forms, and from replaces null values with 0 or empty
 * text.
 */
package org.quatetix.tv.player.model.data;

import com.elvishew.xlog.XLog;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

public class ExportStreamV10 {
  public String ___no_trim_name;
  public String ___original_name;
  public String ___original_keywords;

  // int32：节点大小
  public int  size;
  // int64：id
  public long id;
  // byte：类型
  public byte type;
  // int32：分页ID
  public int  tab_id;
  // int64：标记
  public long flags;
  public byte cont;
  // int32：国家ID
  public int  ctry;
  // int32：日期
  public int  rls_date;
  // int64：流派
  public long genres;
  // int64：tv配置
  public long tv_opts;
  // int64：TB价格
  public long tb_price;
  public int  hot;
  // int: 评分
  public int  score;
  // int: 点赞数
  public int  likes;
  // int: 观看数
  public int  views;
  // int: 字幕数
  public int  subtitles;
  public int  cid;
  public int  pltid;
  public byte pltype;
  // int64：xsid0
  public long xsid0;
  // string：名称
  public String name;
  public String name_i18n;
  public String keywords;
  // string: 封面地址
  public String img;

  /**
   * Map a null boxed value to 0 for from.
   */
  private static long def(Long value) {
    return value == null ? 0L : value;
  }

  private static int def(Integer value) {
    return value == null ? 0 : value;
  }

  /**
   * Copies every field that read and write handle; the strings are shared references, which is
   * enough because String is immutable.
   */
  public ExportStreamV10 copy() {
    ExportStreamV10 streamV2 = new ExportStreamV10();
    streamV2.size = this.size;
    streamV2.id = this.id;
    streamV2.type = this.type;
    streamV2.tab_id = this.tab_id;
    streamV2.flags = this.flags;
    streamV2.cont = this.cont;
    streamV2.ctry = this.ctry;
    streamV2.rls_date = this.rls_date;
    streamV2.genres = this.genres;
    streamV2.tv_opts = this.tv_opts;
    streamV2.tb_price = this.tb_price;
    streamV2.hot = this.hot;
    streamV2.score = this.score;
    streamV2.likes = this.likes;
    streamV2.views = this.views;
    streamV2.subtitles = this.subtitles;
    streamV2.cid = this.cid;
    streamV2.pltid = this.pltid;
    streamV2.pltype = this.pltype;
    streamV2.xsid0 = this.xsid0;
    streamV2.name = this.name;
    streamV2.name_i18n = this.name_i18n;
    streamV2.keywords = this.keywords;
    streamV2.img = this.img;
    return streamV2;
  }

  /**
   * Consumes the record in exactly the order write produces it. The fixed part is 95 bytes
   * including size (4+8+1+4+8+1+4+4+8+8+8+4×7+1+8), followed by four strings, each with a 2-byte
   * length prefix. Any change here must be mirrored in write.
   */
  public void read(DataInputStream stream) throws IOException {
    size = stream.readInt();
    id = stream.readLong();
    type = stream.readByte();
    tab_id = stream.readInt();
    flags = stream.readLong();
    cont = stream.readByte();
    ctry = stream.readInt();
    rls_date = stream.readInt();
    genres = stream.readLong();
    tv_opts = stream.readLong();
    tb_price = stream.readLong();
    hot = stream.readInt();
    score = stream.readInt();
    likes = stream.readInt();
    views = stream.readInt();
    subtitles = stream.readInt();
    cid = stream.readInt();
    pltid = stream.readInt();
    pltype = stream.readByte();
    xsid0 = stream.readLong();
    // readUTF throws EOFException if the stream ends mid-record.
    name = stream.readUTF();
    name_i18n = stream.readUTF();
    keywords = stream.readUTF();
    img = stream.readUTF();
  }

  /**
   * read always expects the size int first, so output written with writeSize false can be read
   * back only after the caller has written the size ahead of it.
   */
  public void write(DataOutput stream, boolean writeSize) throws IOException {
    if (writeSize) stream.writeInt(size);
    stream.writeLong(id);
    stream.writeByte(type);
    stream.writeInt(tab_id);
    stream.writeLong(flags);
    stream.writeByte(cont);
    stream.writeInt(ctry);
    stream.writeInt(rls_date);
    stream.writeLong(genres);
    stream.writeLong(tv_opts);
    stream.writeLong(tb_price);
    stream.writeInt(hot);
    stream.writeInt(score);
    stream.writeInt(likes);
    stream.writeInt(views);
    stream.writeInt(subtitles);
    stream.writeInt(cid);
    stream.writeInt(pltid);
    stream.writeByte(pltype);
    stream.writeLong(xsid0);
    // Null strings become "" because writeUTF cannot encode null; writeUTF throws
    // UTFDataFormatException when a string encodes to more than 65535 bytes.
    stream.writeUTF(def(name));
    stream.writeUTF(def(name_i18n));
    stream.writeUTF(def(keywords));
    stream.writeUTF(def(img));
  }

  /**
   * The byte fields widen with sign extension, so a stored type of -56 stays -56.
   */
  public Stream asStream() {
    Stream stream = new Stream();
    stream.setId(id);
    stream.setType((int) type);
    stream.setTab_id(tab_id);
    stream.setFlags(flags);
    stream.setRls_date(rls_date);
    stream.setGenres(genres);
    stream.setTv_opts(tv_opts);
    stream.setTb_price(tb_price);
    stream.setCid(cid);
    stream.setPltid(pltid);
    stream.setPltype((int) pltype);
    stream.setXsid0(xsid0);
    stream.setName(name);
    stream.setName_i18n(name_i18n);
    stream.setCover_url(img);
    return stream;
  }

  /**
   * Only the listed fields are overwritten; size, cont, ctry, hot, score, likes, views, subtitles,
   * name_i18n and keywords keep their current values.
   */
  public void from(Stream stream) {
    this.id = def(stream.getId());
    // The cast keeps the low 8 bits: type 300 is stored as 44, and 200 as -56.
    this.type = (byte) def(stream.getType());
    this.tab_id = def(stream.getTab_id());
    this.flags = def(stream.getFlags());
    this.rls_date = def(stream.getRls_date());
    this.genres = def(stream.getGenres());
    this.tv_opts = def(stream.getTv_opts());
    this.tb_price = def(stream.getTb_price());
    this.cid = def(stream.getCid());
    this.pltid = def(stream.getPltid());
    this.pltype = (byte) def(stream.getPltype());
    this.xsid0 = def(stream.getXsid0());
    this.name = def(stream.getName());
    this.img = def(stream.getCover_url());
  }

  /**
   * Logs only size, id, name and img at info level through XLog.
   */
  public void print() {
    XLog.i("size: %d, id: %d, name: %s, img: %s", size, id, name, img);
  }

  /**
   * Null-to-empty default shared by write and from.
   */
  private static String def(String str) {
    if (str == null) return "";
    return str;
  }
}
