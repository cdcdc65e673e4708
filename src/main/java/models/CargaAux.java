/*
 * Plain holder for a load in which the feeding and recipe are stored as ids, the date is stored as
 * a string and the per-item values are held in arrays. Its toString builds a JSON-style object
 * from these fields.
 */
package models;

import java.util.Arrays;

public class CargaAux {
	private long id, idtrato, idreceita;
	private String data;
	private String[] hora_inicial, hora_final;
	private int[] iditem, peso_rec, peso_car;

	public CargaAux() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdreceita() {
		return idreceita;
	}

	public void setIdreceita(long idreceita) {
		this.idreceita = idreceita;
	}

	public long getIdtrato() {
		return idtrato;
	}

	public void setIdtrato(long idtrato) {
		this.idtrato = idtrato;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String[] getHora_inicial() {
		return hora_inicial;
	}

	public void setHora_inicial(String[] hora_inicial) {
		this.hora_inicial = hora_inicial;
	}

	public String[] getHora_final() {
		return hora_final;
	}

	public void setHora_final(String[] hora_final) {
		this.hora_final = hora_final;
	}

	public int[] getIditem() {
		return iditem;
	}

	public void setIditem(int[] iditem) {
		this.iditem = iditem;
	}

	public int[] getPeso_rec() {
		return peso_rec;
	}

	public void setPeso_rec(int[] peso_rec) {
		this.peso_rec = peso_rec;
	}

	public int[] getPeso_car() {
		return peso_car;
	}

	public void setPeso_car(int[] peso_car) {
		this.peso_car = peso_car;
	}

	/**
	 * Wraps each element in double quotes and joins them with commas without escaping, so
	 * {"a","b"} gives ["a","b"] and an empty array gives []; a null array throws
	 * NullPointerException when its length is read.
	 */
	public String arraytostring(String[] array) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				s.append(",");
			}
			s.append("\"");
			s.append(array[i]);
			s.append("\"");
		}
		s.append("]");
		return s.toString();
	}

	@Override
	public String toString() {
		// The int arrays use Arrays.toString with spaces removed, so {1, 2} becomes [1,2] and a
		// null array prints null; data is quoted, and the ids are written as bare numbers.
		return "\n{\n" + "\"id\":" + id + ",\n\"idtrato\":" + idtrato + ",\n\"idreceita\":" + idreceita + ",\n\"data\":\"" + data + "\",\n\"hora_inicial\":" + arraytostring(hora_inicial) + ",\n\"hora_final\":" + arraytostring(hora_final) + ",\n\"iditem\":" + Arrays.toString(iditem).replaceAll(" ", "") + ",\n\"peso_rec\":" + Arrays.toString(peso_rec).replaceAll(" ", "") + ",\n\"peso_car\":" + Arrays.toString(peso_car).replaceAll(" ", "") + "\n}";
	}

}
