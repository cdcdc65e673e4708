package models;

/**
 * A panel of the web portal, as the portal sends it.
 */
public class Painel {
    private long id;
    private String nome;

    public long getId() {
        return id;
    }

    /**
     * The name is what the panel list shows.
     */
    @Override
    public String toString() {
        return nome;
    }
}
