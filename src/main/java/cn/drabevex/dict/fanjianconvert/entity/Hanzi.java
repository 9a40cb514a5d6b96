/*
 * Carries one record of many string and int fields as a serializable bean that is filled through
 * setters and read through getters. Identity is narrow: equals and hashCode look only at zi and
 * pinyin. Two records that differ in any other field, such as bihua or the is_ flags, therefore
 * count as equal and collapse to one entry in a hash set. Only getJiegou rewrites its value on the
 * way out. Every other getter returns the stored field as is, which is null for an unset string
 * and 0 for an unset int.
 */
package cn.drabevex.dict.fanjianconvert.entity;

import java.io.Serializable;

public class Hanzi implements Serializable {
	/**
	 * zi and pinyin together form the whole equality key; the remaining fields are payload that
	 * equals and hashCode ignore.
	 */
	private String zi;
	private String py;
	private String pinyin;
	private String zhuyin;
	private String bushou;
	/**
	 * Int fields such as bihua default to 0 when never set, which reads the same as a stored 0.
	 */
	private int bihua;
	private String jiegou;
	private String pinyin1;
	private String bishun;
	private String bishun1;
	private String catalog;
	private int diezi;
	private int grade;
	/**
	 * favorited changes only through setFavorited; nothing in this class increments or toggles it.
	 */
	private int favorited;
	private String wubi;
	private String zhengma;
	private String kxzd;
	private String kxzdimg;
	private String kxzdpic;
	private String english;
	private String french;
	private String german;
	private String yt;
	private String ft;
	private String jt;
	private String swjz;
	private String swjzimg;
	private String zaozi;
	private String sijiao;
	private String unicode;
	private String cangjie;
	private String dianma;
	private String quwei;
	private String img;
	private String pygroup;
	private int bihua_buwai;
	private String xxjs;
	private String jbjs;
	private String pinyingroup;
	private String zhuyingroup;
	private String duyingroup;
	private String duyin;
	/**
	 * The is_ fields are ints stored and returned unchanged; no check here limits them to 0 or 1.
	 */
	private int is_bushou;
	private int is_biaozhun;
	private int is_tongyong;
	private int is_zuichangyong;
	private int is_cichangyong;
	private int is_changyong;
	private int is_duoyin;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// Hanzi, even with the same zi and pinyin, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;

		Hanzi hanzi = (Hanzi) o;

		// The comparison handles null: two nulls match, and a null against a non-null does not.
		// For example, zi "a" with pinyin null equals another record with zi "a" and pinyin null,
		// whatever their other fields hold.
		if (zi != null ? !zi.equals(hanzi.zi) : hanzi.zi != null) return false;
		return pinyin != null ? pinyin.equals(hanzi.pinyin) : hanzi.pinyin == null;

	}

	public int getBihua() {
		return bihua;
	}

	public int getBihua_buwai() {
		return bihua_buwai;
	}

	public String getBishun() {
		return bishun;
	}

	public String getBishun1() {
		return bishun1;
	}

	public String getBushou() {
		return bushou;
	}
	
	public String getCangjie() {
		return cangjie;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getDianma() {
		return dianma;
	}

	public int getDiezi() {
		return diezi;
	}

	public String getDuyin() {
		return duyin;
	}

	public String getDuyingroup() {
		return duyingroup;
	}

	public String getEnglish() {
		return english;
	}

	public int getFavorited() {
		return favorited;
	}

	public String getFrench() {
		return french;
	}

	public String getFt() {
		return ft;
	}

	public String getGerman() {
		return german;
	}

	public int getGrade() {
		return grade;
	}

	public String getImg() {
		return img;
	}

	public int getIs_biaozhun() {
		return is_biaozhun;
	}

	public int getIs_bushou() {
		return is_bushou;
	}

	public int getIs_changyong() {
		return is_changyong;
	}

	public int getIs_cichangyong() {
		return is_cichangyong;
	}

	public int getIs_duoyin() {
		return is_duoyin;
	}

	public int getIs_tongyong() {
		return is_tongyong;
	}

	public int getIs_zuichangyong() {
		return is_zuichangyong;
	}

	public String getJbjs() {
		return jbjs;
	}

	/**
	 * An unset structure is returned as "", since the lists call replace on this value.
	 */
	public String getJiegou() {
		// Because of this substitution, setJiegou(null) and setJiegou("") read back the same way.
		return jiegou == null ? "" : jiegou;
	}
	public String getJt() {
		return jt;
	}

	public String getKxzd() {
		return kxzd;
	}
	public String getKxzdimg() {
		return kxzdimg;
	}

	public String getKxzdpic() {
		return kxzdpic;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPinyin1() {
		return pinyin1;
	}

	public String getPinyingroup() {
		return pinyingroup;
	}

	public String getPy() {
		return py;
	}

	public String getPygroup() {
		return pygroup;
	}

	public String getQuwei() {
		return quwei;
	}

	public String getSijiao() {
		return sijiao;
	}

	public String getSwjz() {
		return swjz;
	}

	public String getSwjzimg() {
		return swjzimg;
	}
	public String getUnicode() {
		return unicode;
	}

	public String getWubi() {
		return wubi;
	}

	public String getXxjs() {
		return xxjs;
	}

	public String getYt() {
		return yt;
	}
	public String getZaozi() {
		return zaozi;
	}

	public String getZhengma() {
		return zhengma;
	}

	public String getZhuyin() {
		return zhuyin;
	}

	public String getZhuyingroup() {
		return zhuyingroup;
	}

	public String getZi() {
		return zi;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects share a hash. A null
		// counts as 0; for example, both fields null gives 31*0+0 = 0.
		int result = zi != null ? zi.hashCode() : 0;
		result = 31 * result + (pinyin != null ? pinyin.hashCode() : 0);
		return result;
	}

	/**
	 * Setters store values without validation, so a negative or zero stroke count is accepted as
	 * given.
	 */
	public void setBihua(int bihua) {
		this.bihua = bihua;
	}

	public void setBihua_buwai(int bihua_buwai) {
		this.bihua_buwai = bihua_buwai;
	}

	public void setBishun(String bishun) {
		this.bishun = bishun;
	}

	public void setBishun1(String bishun1) {
		this.bishun1 = bishun1;
	}
	public void setBushou(String bushou) {
		this.bushou = bushou;
	}

	public void setCangjie(String cangjie) {
		this.cangjie = cangjie;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setDianma(String dianma) {
		this.dianma = dianma;
	}

	public void setDiezi(int diezi) {
		this.diezi = diezi;
	}
	public void setDuyin(String duyin) {
		this.duyin = duyin;
	}

	public void setDuyingroup(String duyingroup) {
		this.duyingroup = duyingroup;
	}
	public void setEnglish(String english) {
		this.english = english;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}
	public void setFrench(String french) {
		this.french = french;
	}

	public void setFt(String ft) {
		this.ft = ft;
	}

	public void setGerman(String german) {
		this.german = german;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setImg(String img) {
		this.img = img;
	}

	public void setIs_biaozhun(int is_biaozhun) {
		this.is_biaozhun = is_biaozhun;
	}

	public void setIs_bushou(int is_bushou) {
		this.is_bushou = is_bushou;
	}
	public void setIs_changyong(int is_changyong) {
		this.is_changyong = is_changyong;
	}

	public void setIs_cichangyong(int is_cichangyong) {
		this.is_cichangyong = is_cichangyong;
	}
	public void setIs_duoyin(int is_duoyin) {
		this.is_duoyin = is_duoyin;
	}

	public void setIs_tongyong(int is_tongyong) {
		this.is_tongyong = is_tongyong;
	}
	public void setIs_zuichangyong(int is_zuichangyong) {
		this.is_zuichangyong = is_zuichangyong;
	}

	public void setJbjs(String jbjs) {
		this.jbjs = jbjs;
	}

	/**
	 * Stores null as given; the mapping from null to an empty string happens only when getJiegou
	 * reads the field.
	 */
	public void setJiegou(String jiegou) {
		this.jiegou = jiegou;
	}
	public void setJt(String jt) {
		this.jt = jt;
	}

	public void setKxzd(String kxzd) {
		this.kxzd = kxzd;
	}
	public void setKxzdimg(String kxzdimg) {
		this.kxzdimg = kxzdimg;
	}

	public void setKxzdpic(String kxzdpic) {
		this.kxzdpic = kxzdpic;
	}

	/**
	 * pinyin is part of the equality key, unlike pinyin1, py and pinyingroup, which equals
	 * ignores. Changing it after the object is placed in a hash-based collection changes its hash
	 * and leaves it unreachable there.
	 */
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setPinyin1(String pinyin1) {
		this.pinyin1 = pinyin1;
	}

	public void setPinyingroup(String pinyingroup) {
		this.pinyingroup = pinyingroup;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public void setPygroup(String pygroup) {
		this.pygroup = pygroup;
	}

	public void setQuwei(String quwei) {
		this.quwei = quwei;
	}
	public void setSijiao(String sijiao) {
		this.sijiao = sijiao;
	}

	public void setSwjz(String swjz) {
		this.swjz = swjz;
	}

	public void setSwjzimg(String swjzimg) {
		this.swjzimg = swjzimg;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}
	public void setWubi(String wubi) {
		this.wubi = wubi;
	}

	public void setXxjs(String xxjs) {
		this.xxjs = xxjs;
	}

	public void setYt(String yt) {
		this.yt = yt;
	}
	public void setZaozi(String zaozi) {
		this.zaozi = zaozi;
	}

	public void setZhengma(String zhengma) {
		this.zhengma = zhengma;
	}

	public void setZhuyin(String zhuyin) {
		this.zhuyin = zhuyin;
	}
	public void setZhuyingroup(String zhuyingroup) {
		this.zhuyingroup = zhuyingroup;
	}

	/**
	 * zi is the other key field; setting it changes the equals and hashCode results for this
	 * instance.
	 */
	public void setZi(String zi) {
		this.zi = zi;
	}
}
