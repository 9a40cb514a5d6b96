/*
 * Holds two strings, bihua and bushou, as a serializable bean. equals and hashCode use exactly
 * these two fields and treat null as a value, so two instances with the same pair match as map
 * keys or set members.
 */
package cn.drabevex.dict.fanjianconvert.entity;

import java.io.Serializable;

public class Bushou implements Serializable {
	private String bihua;
	private String bushou;
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Bushou bushou1 = (Bushou) o;

		if (bihua != null ? !bihua.equals(bushou1.bihua) : bushou1.bihua != null)
			return false;
		return bushou != null ? bushou.equals(bushou1.bushou) : bushou1.bushou == null;

	}

	public String getBihua() {
		return bihua;
	}
	public String getBushou() {
		return bushou;
	}

	public void setBihua(String bihua) {
		this.bihua = bihua;
	}
	public void setBushou(String bushou) {
		this.bushou = bushou;
	}

	@Override
	public int hashCode() {
		// A null field hashes as 0, so an instance with both fields null hashes to 0. The fields
		// are mutable, so changing one after the instance is put in a hash set moves it to a
		// different bucket.
		int result = bihua != null ? bihua.hashCode() : 0;
		result = 31 * result + (bushou != null ? bushou.hashCode() : 0);
		return result;
	}
}
