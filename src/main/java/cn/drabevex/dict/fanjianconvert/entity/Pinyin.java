/*
 * Pairs two strings, letter and py, in a serializable bean. equals and hashCode both cover exactly
 * these two fields and handle null, so a null field matches only another null.
 */
package cn.drabevex.dict.fanjianconvert.entity;

import java.io.Serializable;

public class Pinyin implements Serializable {
	private String letter;
	private String py;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Pinyin pinyin = (Pinyin) o;

		if (letter != null ? !letter.equals(pinyin.letter) : pinyin.letter != null)
			return false;
		return py != null ? py.equals(pinyin.py) : pinyin.py == null;

	}

	public String getLetter() {
		return letter;
	}

	public String getPy() {
		return py;
	}

	@Override
	public int hashCode() {
		// Computes 31*hash(letter)+hash(py) with null as 0, matching equals so that equal pairs
		// hash alike.
		int result = letter != null ? letter.hashCode() : 0;
		result = 31 * result + (py != null ? py.hashCode() : 0);
		return result;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setPy(String py) {
		this.py = py;
	}
}
