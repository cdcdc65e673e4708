/*
 * Realm-stored record of one load. It links to its Trato and also keeps copies of the feeding and
 * recipe names. It holds a date in epoch milliseconds, a status, a comment and five lists: two of
 * time strings, one of item strings and two of integer weights. The constructor creates every
 * list, so a new unmanaged Carga can be filled without null checks. dataConverted and
 * hourConverted turn millisecond values into display text.
 */
package models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Carga extends RealmObject {

	private Trato trato;

	private String trato_nome, receita_nome;

	private long id;

	/**
	 * Epoch milliseconds; dataConverted formats this value.
	 */
	private long data;
	private RealmList<String> hora_inicial, hora_final;
	private RealmList<String> items;
	private RealmList<Integer> pesos_rec, pesos_car;

	private String comentario;
	private int status;

	/**
	 * Possible values of status; a new Carga starts with status 0, the cancelled value, until
	 * setStatus is called.
	 */
	public final static int STATUS_CARGA_CANCELADA = 0, STATUS_CARGA_ENCERRADA = 1, STATUS_CARGA_ABERTA = 2;

	public Carga() {
		hora_inicial = new RealmList<>();
		hora_final = new RealmList<>();
		items = new RealmList<>();
		pesos_rec = new RealmList<>();
		pesos_car = new RealmList<>();
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public RealmList<String> getItems() {
		return items;
	}

	public void setItems(RealmList<String> items) {
		this.items = items;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public RealmList<String> getHora_inicial() {
		return hora_inicial;
	}

	public void setHora_inicial(RealmList<String> hora_inicial) {
		this.hora_inicial = hora_inicial;
	}

	public RealmList<String> getHora_final() {
		return hora_final;
	}

	public void setHora_final(RealmList<String> hora_final) {
		this.hora_final = hora_final;
	}

	public RealmList<Integer> getPesos_rec() {
		return pesos_rec;
	}

	public void setPesos_rec(RealmList<Integer> pesos_rec) {
		this.pesos_rec = pesos_rec;
	}

	public RealmList<Integer> getPesos_car() {
		return pesos_car;
	}

	public void setPesos_car(RealmList<Integer> pesos_car) {
		this.pesos_car = pesos_car;
	}

	public Trato getTrato() {
		return trato;
	}

	public void setTrato(Trato trato) {
		this.trato = trato;
	}

	public String getTrato_nome() {
		return trato_nome;
	}

	public void setTrato_nome(String trato_nome) {
		this.trato_nome = trato_nome;
	}

	public String getReceita_nome() {
		return receita_nome;
	}

	public void setReceita_nome(String receita_nome) {
		this.receita_nome = receita_nome;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Leaves out the linked Trato, the feeding name, the comment and the status.
	 */
	@Override
	public String toString() {
		return "Carga{" +
				"id=" + id +
				", receita=" + receita_nome +
				", data=" + data +
				", hora_inicial=" + hora_inicial +
				", hora_final=" + hora_final +
				", items=" + items +
				", pesos_rec=" + pesos_rec +
				", pesos_car=" + pesos_car +
				'}';
	}

	/**
	 * Numeric day/month/year in the device's default time zone, so 0 ms shows as 01/01/1970 when
	 * that zone is UTC.
	 */
	public String dataConverted() {
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt-br"));
		return (df.format(new Date(data)));
	}

	/**
	 * Formats the argument, not the data field, as a 24-hour time, so 0 ms shows as 00:00:00 in
	 * UTC.
	 */
	public String hourConverted(long data) {
		DateFormat df = new SimpleDateFormat("HH:mm:ss", new Locale("pt-br"));
		return (df.format(new Date(data)));
	}

}
