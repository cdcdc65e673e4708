/*
 * Builds PDF reports of Carga or Descarga records stored in Realm for a date range the user picks,
 * then opens the file in an external PDF viewer. A spinner sets the report type and title, and two
 * date pickers set the range. The create button checks the range, counts matching records, picks a
 * timestamped file under the app's external files directory and hands generation to a worker
 * thread. The worker calls createPdfCarga or createPdfDescarga, which query Realm again with the
 * same bounds from pegaDataPicker and write a header block plus one table pair per record. On
 * success, viewPdf then runs back on the UI thread.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.Carga;
import models.Descarga;

public class Relatorios extends Activity {
    /**
     * Used only in onCreate to read the current day for the pickers.
     */
    Calendar cal;
    Spinner spinner_tipo_relatorio;
    DatePicker picker_data_fim;
    DatePicker picker_data_inicio;
    /**
     * Index of the selected spinner entry: 1 selects the Descarga report and any other value the
     * Carga report. As an int field it starts at 0, which is the Carga report.
     */
    int nrelatorio;
    /**
     * Label of the selected spinner entry, used both as the report's folder name and as the title
     * text in the PDF header.
     */
    String nomerelatorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorios);

        spinner_tipo_relatorio = (Spinner)findViewById(R.id.relatorios_spin_tipo);
        picker_data_inicio     = (DatePicker) findViewById(R.id.relatorios_datePicker_inicio);
        picker_data_fim     = (DatePicker) findViewById(R.id.relatorios_datePicker_fim);

        String[] arraySpinner = new String[] {
                "RELATÓRIO DE CARGA", "RELATÓRIO DE DESCARGA"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tipo_relatorio.setAdapter(adapter);
        cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Both pickers start on the current day, so the default range covers today only.
        picker_data_inicio.updateDate(year, month, day);
        picker_data_fim.updateDate(year, month, day);

        spinner_tipo_relatorio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Both fields are read later by the create button and by the worker thread, so the
                // choice in force is the one made before the button was pressed.
                nomerelatorio = parent.getSelectedItem().toString();
                nrelatorio = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        Button bt_criar = (Button)findViewById(R.id.btn_relatorios_criar);
        bt_criar.setOnClickListener(v -> {
            try {
                // Checked first so an inverted range never reaches Realm or the file system.
                if(!dataInicioMenorQueFim()){
                    Toast.makeText(this, "A segunda Data deve ser maior ou igual a primeira!", Toast.LENGTH_SHORT).show();
                }else {
                    // This instance serves only the count on the UI thread and is closed before
                    // the worker starts. The PDF methods open their own, because a Realm instance
                    // belongs to the thread that opened it.
                    Realm realm = Realm.getDefaultInstance();
                    int size;
                    if (nrelatorio == 1) {
                        size = realm.where(Descarga.class).between("data", pegaDataPicker(picker_data_inicio), pegaDataPicker(picker_data_fim)).findAll().size();
                    } else {
                        size = realm.where(Carga.class).between("data", pegaDataPicker(picker_data_inicio), pegaDataPicker(picker_data_fim)).findAll().size();
                    }
                    realm.close();
                    // An empty range stops here, before any folder or file is created.
                    if (size < 1) {
                        runOnUiThread(() -> {
                            Toast.makeText(Relatorios.this, "Não há registros nessas datas.", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    Date date = new Date();
                    // The file name carries the time down to the second, so reports made in
                    // different seconds get different files.
                    String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", new Locale("pt", "br")).format(date);

                    // Each report type gets its own subfolder, named after the spinner label.
                    File root = new File(getExternalFilesDir(null).getAbsolutePath() + "/RELATORIOS/" + nomerelatorio);

                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    File filename = new File(root, timeStamp + ".pdf");
                    // PDF generation runs off the UI thread. The viewer is started back on the UI
                    // thread once the worker finishes; if generation threw, the error is shown
                    // instead.
                    new Thread(() -> {
                        // Generation errors are caught inside the worker, because the outer catch
                        // only covers code that ran on the UI thread before the thread started.
                        try {
                            if (nrelatorio == 1) {
                                createPdfDescarga(filename);
                            } else {
                                createPdfCarga(filename);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(Relatorios.this, "Erro ao gerar relatório!"+e.getMessage(), Toast.LENGTH_SHORT).show());
                            return;
                        }
                        // Reached only when generation returned without throwing.
                        runOnUiThread(() -> viewPdf(filename));
                    }).start();
                }
            } catch (Exception e) {
                // Covers failures in the synchronous part: the range check, the count query and
                // the folder setup.
                e.printStackTrace();
                Toast.makeText(Relatorios.this, "Erro ao gerar relatório!"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        Button sair = (Button) findViewById(R.id.btn_relatorios_sair);
        sair.setOnClickListener(v -> finish());
    }

    /**
     * Returns a two-column table (widths 1:2) whose first row holds the column titles. Callers
     * mark that row as the header with setHeaderRows(1), colour its cells and then add one data
     * row.
     */
    public PdfPTable criaRowsDescarga(){
        float[] columnWidths0 = new float[]{1, 2};
        PdfPTable table = new PdfPTable(columnWidths0);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell("Nº Descarga");
        table.addCell("Data");
        return table;
    }

    /**
     * Four equal columns for one Descarga's lote rows. Only the title row is filled here.
     */
    public PdfPTable criaRowsDescargaLote(){
        float[] columnWidths0 = new float[]{2, 2, 2, 2};
        PdfPTable table = new PdfPTable(columnWidths0);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell("Lote");
        table.addCell("Receitado(Kg)");
        table.addCell("Descarregado(Kg)");
        table.addCell("Diferença(Kg)");
        return table;
    }

    /**
     * Three columns (widths 1:2:2) for one Carga's number, recipe name and date.
     */
    public PdfPTable criaRowsCarga(){
        float[] columnWidths0 = new float[]{1, 2, 2};
        PdfPTable table = new PdfPTable(columnWidths0);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell("Nº Carga");
        table.addCell("Receita");
        table.addCell("Data");
        return table;
    }

    /**
     * Four equal columns for one Carga's item rows, laid out like the lote table.
     */
    public PdfPTable criaRowsCargaItem(){
        float[] columnWidths0 = new float[]{2, 2, 2, 2};
        PdfPTable table = new PdfPTable(columnWidths0);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell("Item");
        table.addCell("Receitado(Kg)");
        table.addCell("Carregado(Kg)");
        table.addCell("Diferença(Kg)");
        return table;
    }


    /**
     * Writes one block per Carga in the range. Each block has a summary row, then an item table
     * with per-row difference, then the total loaded weight and the total difference. If no record
     * matches, only the header block is written.
     */
    public void createPdfCarga(File des) throws FileNotFoundException, DocumentException {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<Carga> cargas = realm.where(Carga.class).between("data", pegaDataPicker(picker_data_inicio), pegaDataPicker(picker_data_fim)).findAll();


        Document document = new Document();
        // Binds the document to the file stream. Nothing is complete on disk until document.close
        // below.
        PdfWriter.getInstance(document, new FileOutputStream(des));
        document.open();

        PdfPTable table1 = new PdfPTable(2);
        // The logo cell takes 3 of 11 parts of the page width and the text cell the other 8.
        table1.setWidths(new int[]{3, 8});
        table1.setWidthPercentage(100);
        // A missing or unreadable logo is only printed, so the report is still produced without
        // it.
        try (InputStream ims = getAssets().open("logo.jpg")) {
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.setBackgroundColor(BaseColor.BLUE);
            table1.addCell(image);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Header text: the report label, the range as day-only dates from the pickers' bounds, and
        // the generation moment with time.
        table1.addCell(new Phrase(nomerelatorio + " DE " + convertDataToString2(pegaDataPicker(picker_data_inicio)) + " ATÉ " + convertDataToString2(pegaDataPicker(picker_data_fim)) + "\nDATA: " + convertDataToString(System.currentTimeMillis()) + "\nUSUÁRIO: ADMIN"));

        document.add(table1);
        document.add(new Paragraph("\n"));
        // The do-while bodies call get(0) before testing the size, so this guard keeps an empty
        // result from reaching them.
        if(cargas.size()>0){
            List<String> itens = new ArrayList<>();
            List<Integer> pesos_car = new ArrayList<>();
            List<Integer> pesos_rec = new ArrayList<>();
            int i_cargas = 0;
            do {
                Carga c = cargas.get(i_cargas);
                final PdfPTable table = criaRowsCarga();
                table.setHeaderRows(1);
                table.setWidthPercentage(100);
                // Fetches the title row's cells so they can be coloured after the table was built.
                final PdfPCell[] cells = table.getRow(0).getCells();

                for (final PdfPCell cell : cells) {
                    cell.setBackgroundColor(BaseColor.GREEN);
                }
                long id_carga = c.getId();
                table.addCell(""+id_carga);

                table.addCell(c.getReceita_nome());

                table.addCell(convertDataToString(c.getData()));
                document.add(table);

                PdfPTable table2 = new PdfPTable(1);
                table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                int i_int = 0;
                // Items with no recipe weights get a plain notice instead of an empty table.
                if(c.getPesos_rec().size()>0){
                    PdfPTable tableitem;
                    int somapesototal = 0;
                    int diferencatotal = 0;
                    tableitem = criaRowsCargaItem();
                    tableitem.setHeaderRows(1);
                    tableitem.setWidthPercentage(100);
                    final PdfPCell[] cellslote = tableitem.getRow(0).getCells();
                    for (final PdfPCell cell : cellslote) {
                        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    }

                    // Items and pesos_car are read at each index of pesos_rec, so each must be at
                    // least as long as pesos_rec or get throws.
                    do{
                        String item = c.getItems().get(i_int);
                        tableitem.addCell(item);

                        int pesoreceita= c.getPesos_rec().get(i_int);
                        tableitem.addCell(""+pesoreceita);

                        int pesocarga = c.getPesos_car().get(i_int);
                        tableitem.addCell(""+pesocarga);


                        // Loaded minus prescribed: 100 prescribed and 95 loaded give -5 for that
                        // row.
                        int diferenca = pesocarga - pesoreceita;
                        tableitem.addCell(""+diferenca);

                        if(!itens.contains(item)){
                            itens.add(item);
                            pesos_car.add(pesocarga);
                            pesos_rec.add(pesoreceita);
                        }else {
                            for(int i=0; i<itens.size(); i++){
                                if(itens.get(i).equals(item)){
                                    int soma = pesos_car.get(i);
                                    soma = soma + pesocarga;
                                    pesos_car.set(i, soma);
                                    int soma1 = pesos_rec.get(i);
                                    soma1 = soma1 + pesoreceita;
                                    pesos_rec.set(i, soma1);
                                }
                            }
                        }
                        diferencatotal = diferencatotal + diferenca;
                        // The printed total counts loaded weight only, while diferencatotal sums
                        // the signed row differences.
                        somapesototal = somapesototal + pesocarga;
                        i_int = i_int + 1;
                    }while (i_int < c.getPesos_rec().size());
                    document.add(tableitem);
                    document.add(new Paragraph("PESO TOTAL CARREGADO = " + somapesototal + " kg"));
                    document.add(new Paragraph("DIFERENÇA TOTAL (RECEITADO-CARREGADO) = " + diferencatotal + " kg"));
                }else {
                    document.add(new Paragraph("Não há registros de Itens."));
                }
                document.add(new Paragraph("\n"));
                i_cargas = i_cargas + 1;
            }while (i_cargas < cargas.size());
        }
        // The document is closed first so the file is complete. The Realm instance, opened on this
        // worker thread, is closed on it too.
        document.close();
        realm.close();
    }

    /**
     * Same layout as createPdfCarga, keyed on lotes. Each lote row shows the weight from pesos_car
     * as prescribed, the weight from pesos_des as unloaded and their difference.
     */
    public void createPdfDescarga(File des) throws FileNotFoundException, DocumentException {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<Descarga> descargas = realm.where(Descarga.class).between("data", pegaDataPicker(picker_data_inicio), pegaDataPicker(picker_data_fim)).findAll();

        int i_desc;

        // Returns before any file is opened. The toast is posted to the UI thread because this
        // method runs on the worker.
        if(descargas.size()<1){
            runOnUiThread(() -> {
                Toast.makeText(Relatorios.this, "Não há registros nessas datas.", Toast.LENGTH_SHORT).show();
            });
            return;
        }
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(des));
        document.open();

        PdfPTable table1 = new PdfPTable(2);
        table1.setWidths(new int[]{3, 8});
        table1.setWidthPercentage(100);
        try (InputStream ims = getAssets().open("logo.jpg")) {
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());

            table1.addCell(image);
        }catch(Exception e){
            e.printStackTrace();
        }
        table1.addCell(new Phrase(nomerelatorio + " DE " + convertDataToString2(pegaDataPicker(picker_data_inicio)) + " ATÉ " + convertDataToString2(pegaDataPicker(picker_data_fim)) + "\nDATA: " + convertDataToString(System.currentTimeMillis()) + "\nUSUÁRIO: ADMIN"));

        document.add(table1);
        document.add(new Paragraph("\n"));
        if(descargas.size()>0){
            List<String> lotes = new ArrayList<>();
            List<Integer> pesos_des = new ArrayList<>();
            List<Integer> pesos_rec = new ArrayList<>();
            i_desc = 0;
            do {
                Descarga c = descargas.get(i_desc);
                final PdfPTable table = criaRowsDescarga();
                table.setHeaderRows(1);
                table.setWidthPercentage(100);
                final PdfPCell[] cells = table.getRow(0).getCells();

                for (final PdfPCell cell : cells) {
                    cell.setBackgroundColor(BaseColor.GREEN);
                }
                long id_descarga = c.getId();
                table.addCell(""+id_descarga);

                table.addCell(convertDataToString(c.getData()));
                document.add(table);

                PdfPTable table2 = new PdfPTable(1);
                table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                int i_int = 0;
                if(c.getLotes().size()>0){
                    PdfPTable tablelote;
                    int somapesototal = 0;
                    int diferencatotal = 0;
                    tablelote = criaRowsDescargaLote();
                    tablelote.setHeaderRows(1);
                    tablelote.setWidthPercentage(100);
                    final PdfPCell[] cellslote = tablelote.getRow(0).getCells();
                    for (final PdfPCell cell : cellslote) {
                        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    }
                    do{
                        // Pesos_car and pesos_des are read at each index of getLotes, so both must
                        // be at least as long as the lote list.
                        String lote = c.getLotes().get(i_int);
                        System.out.println(lote);
                        tablelote.addCell(lote);

                        int pesoinicio = c.getPesos_car().get(i_int);
                        tablelote.addCell(""+pesoinicio);

                        int pesofim = c.getPesos_des().get(i_int);
                        tablelote.addCell(""+pesofim);

                        // Unloaded minus prescribed: 80 prescribed and 82 unloaded give +2 for
                        // that lote.
                        int diferenca = pesofim - pesoinicio;
                        tablelote.addCell(""+diferenca);
                        if(!lotes.contains(lote)){
                            lotes.add(lote);
                            pesos_rec.add(pesoinicio);
                            pesos_des.add(pesofim);
                        }else {
                            for(int i=0; i<lotes.size(); i++){
                                if(lotes.get(i).equals(lote)){
                                    int soma = pesos_rec.get(i);
                                    soma = soma + pesoinicio;
                                    pesos_rec.set(i, soma);
                                    int soma1 = pesos_des.get(i);
                                    soma1 = soma1 + pesofim;
                                    pesos_des.set(i, soma1);
                                }
                            }
                        }
                        diferencatotal = diferencatotal + diferenca;
                        somapesototal = somapesototal + pesofim;
                        i_int = i_int + 1;
                    }while (i_int < c.getLotes().size());
                    document.add(tablelote);
                    document.add(new Paragraph("PESO TOTAL DESCARREGADO = " + somapesototal + " kg"));
                    document.add(new Paragraph("DIFERENÇA TOTAL (RECEITADO-DESCARREGADO) = " + diferencatotal + " kg"));
                }else {
                    document.add(new Paragraph("Não há registros de Lotes."));
                }
                document.add(new Paragraph("\n"));
                i_desc = i_desc + 1;
            }while (i_desc < descargas.size());
        }
        document.close();
        realm.close();
    }


    /**
     * Formats epoch milliseconds as day/month/year with time, in the device's default time zone.
     */
    public String convertDataToString(long timedata){
        Date data = new Date(timedata);
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt","br"));
        return df.format(data);
    }
    /**
     * Same as convertDataToString but day only, used for the range bounds in the header.
     */
    public String convertDataToString2(long timedata){
        Date data = new Date(timedata);
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","br"));
        return df.format(data);
    }

    /**
     * Opens the file in whichever app handles application/pdf.
     */
    private void viewPdf(File myFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under a path that provider exposes, or this call throws.
        Uri uri = FileProvider.getUriForFile(this, "com.telnemex.app_agross.provider", myFile);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any earlier flags, so the read grant has to be added after it. The
        // grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer out of the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Compares the start day at 00:00 with the end day at 23:59. The same day on both pickers
     * passes, while an end one day before the start fails, since that day's 23:59 precedes the
     * start's 00:00.
     */
    public boolean dataInicioMenorQueFim(){
        Calendar cal1 = Calendar.getInstance();
        cal1.set(picker_data_inicio.getYear(), picker_data_inicio.getMonth(), picker_data_inicio.getDayOfMonth(), 0, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(picker_data_fim.getYear(), picker_data_fim.getMonth(), picker_data_fim.getDayOfMonth(), 23, 59);
        return (cal1.getTimeInMillis() <= cal2.getTimeInMillis());
    }

    /**
     * Turns a picker's day into a query bound. The start picker maps to 00:00:00 and the end
     * picker to 23:59:59, so a single-day range spans that whole day.
     */
    public long pegaDataPicker(DatePicker picker){
        int ano = picker.getYear();
        int mes = picker.getMonth();
        int dia = picker.getDayOfMonth();

        Calendar cal1 = Calendar.getInstance();
        if (picker.equals(picker_data_inicio)){
            cal1.set(ano, mes, dia, 0, 0, 0);
        }
        // A picker that is neither of the two keeps the current time of day.
        if (picker.equals(picker_data_fim)){
            cal1.set(ano, mes, dia, 23, 59, 59);
        }
        return cal1.getTimeInMillis();
    }

    }
