package models;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Filtro de caracteres de texto.
 *
 * Permite filtar possiveis acentos e caracteres especiais de um texto
 *
 * blockCharacterSet : guarda os caracteres especiais
 *
 * alerta(Context c) : cria o alerta pedindo para remover os caracteres especiais
 *
 * verifica(String texto) : retorna true se encontrar caracter especial em
 * texto
 */

public class FiltroTexto {


    public static final String blockCharacterSet = "âôêãõñáéóíúýÂÔÊÃÕÑÁÉÓÍÚÝÇç().,_+-~#^|$%&*!";

    public AlertDialog alerta(Context c){

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // This message repeats blockCharacterSet by hand, so change both together.
        builder.setMessage("Remova todos os caracteres especiais antes de salvar (âôêãõñáéóíúýÂÔÊÃÕÑÁÉÓÍÚÝÇç().,_+-~#^|$%&*!).")
                .setTitle("Atenção");
        builder.setPositiveButton("OK", (dialog, id) -> {
            // User clicked OK button
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns true at the first blocked character found. An empty text gives false, and a null
     * text throws.
     */
    public boolean verifica(String texto){

        for(int i=0;i<blockCharacterSet.toCharArray().length;i++)
            if(texto.contains(""+blockCharacterSet.toCharArray()[i]))
                return true;

        return false;
    }
}
