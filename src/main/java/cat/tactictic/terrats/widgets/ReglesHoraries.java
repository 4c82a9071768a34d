/*
 * Builds a vertical form for editing a user's list of time rules. The form has a rule selector,
 * start and end date pickers, one editor per weekday, and buttons to add or delete a rule. The
 * rules are held twice, in observadorLlistaRegles and in the selector's adapter, and selector
 * positions are used as list indexes, so both must hold the same rules in the same order. Picking
 * a rule, deleting one while others remain, or loading through either setter calls
 * setObservadorRegla, which hands that rule's own date and day objects to the editors. Load with
 * setObservadorLlistaReglesHoraries first, because it sets the user name and rule counter that new
 * rules take; getReglesHoraries reads the rules back from the adapter.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cat.tactictic.terrats.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglaHorariaClauPrimaria;

/**
 * Widgets are created and added in constructor(), so their on-screen order is fixed there:
 * selector, dates, Monday to Sunday, then the two buttons.
 */
public class ReglesHoraries extends LinearLayout
   {
   // Atributs i associacions
   protected DataWidget dataIniciPicker;
   protected DataWidget dataFiPicker;
   protected Spinner reglesSelector;
   protected Button afegirRegla;
   protected Button esborrarRegla;
   protected DiaSetmanaWidget dilluns;
   protected DiaSetmanaWidget dimarts;
   protected DiaSetmanaWidget dimecres;
   protected DiaSetmanaWidget dijous;
   protected DiaSetmanaWidget divendres;
   protected DiaSetmanaWidget dissabte;
   protected DiaSetmanaWidget diumenge;
   protected LinearLayout contenidorDates;
   /**
    * Field initializers run after the LinearLayout super constructor, so getContext() already
    * returns the context passed in when this adapter is built.
    */
   protected ArrayAdapter reglesSelectorAdaptador = new ArrayAdapter<persistencia.entitats.ReglesHoraries>(getContext(),R.layout.casella_text);
   protected String nomUsuari="";
   /**
    * Next free rule number for nomUsuari; the add button reads it and then bumps it.
    */
   protected int numRegles;
   /**
    * Must mirror the adapter item for item: the selection listener and the delete button turn an
    * adapter position into an index here.
    */
   protected ArrayList<persistencia.entitats.ReglesHoraries> observadorLlistaRegles = new ArrayList<persistencia.entitats.ReglesHoraries>();
   protected persistencia.entitats.ReglesHoraries ultimVigent = null;
   protected int posUltimVigent = 0;
   /**
    * Defaults to the moment the widget is built; every added rule starts and ends on a clone of
    * it, so later changes to this Date do not move existing rules.
    */
   protected Date dataReferencia = new Date(System.currentTimeMillis());
   
   
   // Mètodes
   public ReglesHoraries(Context ctx)
      {
      super(ctx);
      constructor();
      }

   public ReglesHoraries(Context ctx, AttributeSet attr)
      {
      super(ctx,attr);
        constructor();
      }

   public ReglesHoraries(Context ctx, AttributeSet attr, int defStyle)
      {
      super(ctx,attr,defStyle);
      constructor();
      }

    protected void constructor() 
      {
      this.setOrientation(VERTICAL);
      
      reglesSelector=new Spinner(this.getContext());
      this.addView(reglesSelector);
      reglesSelector.setAdapter(reglesSelectorAdaptador);

      dataIniciPicker=new DataWidget(this.getContext());
      dataIniciPicker.setEtiqueta(" Inici ");
      dataFiPicker=new DataWidget(this.getContext());
      dataFiPicker.setEtiqueta(" Fi ");
      contenidorDates=new LinearLayout(this.getContext());
      contenidorDates.setOrientation(HORIZONTAL);

      contenidorDates.addView(dataIniciPicker);
      contenidorDates.addView(dataFiPicker);
      this.addView(contenidorDates);
      
      dilluns=montaDies("Dilluns");
      dimarts=montaDies("Dimarts");
      dimecres=montaDies("Dimecres");
      dijous=montaDies("Dijous");
      divendres=montaDies("Divendres");
      dissabte=montaDies("Dissabte");
      diumenge=montaDies("Diumenge");
      
      afegirRegla=new Button(this.getContext());
      afegirRegla.setText("Afegir regla horària");
      this.addView(afegirRegla);
      esborrarRegla=new Button(this.getContext());
      esborrarRegla.setText("Esborrar regla horària");
      this.addView(esborrarRegla);
      
      // Choosing a rule in the selector rebinds the date and day editors to that rule.
      reglesSelector.setOnItemSelectedListener(
         new AdapterView.OnItemSelectedListener()
            {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
               {
               // position is the position in the adapter and is valid here only while the list and the
               // adapter hold the same rules in the same order.
               setObservadorRegla(observadorLlistaRegles.get(position));
               }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            }
         );
      
      esborrarRegla.setOnClickListener(
         new View.OnClickListener()
         {
         public void onClick(View v) 
            {
            // getPosition finds the first adapter item equal to the selected one; the size check
            // keeps the index valid for the list.
            int pos = reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem());
            if(pos!=AdapterView.INVALID_POSITION && pos<observadorLlistaRegles.size())
               {
               observadorLlistaRegles.remove(pos);
               reglesSelectorAdaptador.clear();
               // The neighbour before the deleted rule is shown next, or the new first rule if the
               // first one was deleted. With three rules, deleting position 2 shows position 1;
               // deleting position 0 shows what was the second rule.
               if(pos>0)
                  pos--;
               reglesSelectorAdaptador.addAll(observadorLlistaRegles);
               // With no rules left there is nothing to bind to, so the seven day editors are
               // reset to unticked and empty.
               if(observadorLlistaRegles==null || observadorLlistaRegles.size()<=0)
                  {
                  esborrarDiaSetmanaWidget(dilluns);
                  esborrarDiaSetmanaWidget(dimarts);
                  esborrarDiaSetmanaWidget(dimecres);
                  esborrarDiaSetmanaWidget(dijous);
                  esborrarDiaSetmanaWidget(divendres);
                  esborrarDiaSetmanaWidget(dissabte);
                  esborrarDiaSetmanaWidget(diumenge);
                  }
                  else
                  {
                  // the selector shows the rule that the editors now bind to
                  reglesSelector.setSelection(pos);
                  setObservadorRegla(observadorLlistaRegles.get(pos));
                  }
                  Toast.makeText(getContext(), "Regla horària esborrada", Toast.LENGTH_SHORT).show();
               }
            }
         }
      );
      
      afegirRegla.setOnClickListener(
         new View.OnClickListener()
            {
            public void onClick(View v) 
               {
               // The new rule has no ticked days and is not selected or bound to the editors; the
               // user must pick it in the selector.
               persistencia.entitats.ReglesHoraries regla = new persistencia.entitats.ReglesHoraries();
               ReglaHorariaClauPrimaria clau = new ReglaHorariaClauPrimaria();
               // numRegles holds the user's next free number; it never falls below the last rule
               // in this list plus one, which covers a rule made for the day and earlier adds.
               numRegles=Math.max(numRegles,obtenirNumReglaMesAlta());
               // Example: numRegles is 5 and the last rule in the list is number 7, so the new
               // rule gets 8 and numRegles becomes 9.
               clau.setNumRegla(numRegles++);
               clau.setNomUsuari(nomUsuari);
               regla.setId(clau);
               regla.setDataInici((Date)dataReferencia.clone());
               regla.setDataFi((Date)dataReferencia.clone());
               regla.setDiesSetmana(new ArrayList<DiaSetmana>());
               observadorLlistaRegles.add(regla);
               reglesSelectorAdaptador.add(regla);
               }
            }
         );
      }

    /**
     * Takes the number of the last rule in list order, not the largest number anywhere in the
     * list, and adds one; an empty list gives 1. Rules 3 then 7 give 8.
     */
    private int obtenirNumReglaMesAlta()
      {
      int mida=observadorLlistaRegles.size();
      if(mida==0)
          return 1;
      return observadorLlistaRegles.get(mida-1).getId().getNumRegla()+1;
      }

    /**
     * Removes, in place, every rule that has no ticked day, including a rule whose day list is
     * empty, since esborrar then stays true. The iterator's remove allows deletion during the
     * walk.
     */
    private void buscarReglesBuides(ArrayList<persistencia.entitats.ReglesHoraries> regles)
      {
      Iterator<persistencia.entitats.ReglesHoraries> it=regles.iterator();
      while(it.hasNext())
         {
         persistencia.entitats.ReglesHoraries regla=it.next();
         boolean esborrar=true;
         for(DiaSetmana dia:regla.getDiesSetmana())
            if(dia.getSeleccionat().isValorBoolea())
               esborrar=false;
         if(esborrar)
            it.remove();
         }
      }

    /**
     * Ticks the day's checkbox and appends one slot editor per slot of the given day, carrying its
     * id and times. Slots already in the editor are kept.
     */
    private void seleccioDataIHoraris(DiaSetmanaWidget diaSetw,DiaSetmana dia)
      {
      if(diaSetw!=null)
         {
         diaSetw.getDia().setChecked(true);
         for(FranjaHoraria franjaHoraria:dia.getFrangesHoraries())
            diaSetw.afegirFranjaHoraria(franjaHoraria.getId(), franjaHoraria.getHoraInici(), franjaHoraria.getHoraFi());
            }
      }

   /**
    * Each part is null-checked separately, so a partly built day editor can still be reset.
    */
   private void esborrarDiaSetmanaWidget(DiaSetmanaWidget diaSw)
      {
      if(diaSw!=null)
         {
         if(diaSw.getDia()!=null)
            diaSw.getDia().setChecked(false);
         if(diaSw.getFrangesHorariesWidget()!=null)
            diaSw.getFrangesHorariesWidget().clear();
         diaSw.netejaContenidorFrangesHoraries();
         }
      }

    /**
     * Only a ticked day produces an entry. Its slots carry the editor's start and end times but no
     * slot id. The entry is appended, so existing days of the rule are not replaced.
     */
    private void actualitzarDiaSetmana(DiaSetmanaWidget diaSel,persistencia.entitats.ReglesHoraries regla)
      {
      if(diaSel.getDia().isChecked())
         {
         DiaSetmana dia=new DiaSetmana();
         dia.getId().setClauReglaHoraria(regla.getId());
         dia.getId().setDia(diaSel.getDiaObservador());
         dia.setFrangesHoraries(new ArrayList<FranjaHoraria>());
         
         for(FranjaHorariaWidget widgetFranja:diaSel.getFrangesHorariesWidget())
            {
            FranjaHoraria franja=new FranjaHoraria();
            franja.setHoraInici(widgetFranja.getHoraDe().getHora());
            franja.setHoraFi(widgetFranja.getHoraA().getHora());
            dia.getFrangesHoraries().add(franja);
            }
         regla.getDiesSetmana().add(dia);
         }
      }
    
    /**
     * The widget is added to this layout at once, so the order of these calls is the order of the
     * day rows.
     */
    protected DiaSetmanaWidget montaDies(String dia)
      {
      DiaSetmanaWidget diaWidget=new DiaSetmanaWidget(getContext());
      diaWidget.getDia().setText(dia);
      addView(diaWidget);
      return diaWidget;
      }
    
    /**
     * Appends one rule to both the list and the adapter, then binds the editors to the selected
     * rule if its position fits the list. Otherwise it binds to the first rule, which exists
     * because a rule was just added.
     */
    public void setReglesHoraries(persistencia.entitats.ReglesHoraries regla)
      {
      observadorLlistaRegles.add(regla);
      reglesSelectorAdaptador.add(regla);
      int pos=reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem());
      if(pos>=0 && pos<observadorLlistaRegles.size())
         setObservadorRegla(observadorLlistaRegles.get(pos));
         else
         setObservadorRegla(observadorLlistaRegles.get(0));
      }
    
    /**
     * The list copy is shallow: the list is new but the rule objects are shared with the caller,
     * so edits made through the editors reach the caller's rules. Nothing is added to the adapter
     * for an empty list.
     */
    public void setObservadorLlistaReglesHoraries(ArrayList<persistencia.entitats.ReglesHoraries> regles,String nomUsuari,int numRegles)
      {
      this.nomUsuari=nomUsuari;
      this.numRegles=numRegles;
      observadorLlistaRegles=(ArrayList<persistencia.entitats.ReglesHoraries>)regles.clone();
      if(observadorLlistaRegles!=null && observadorLlistaRegles.size()>0)
         {
         reglesSelectorAdaptador.addAll((ArrayList<persistencia.entitats.ReglesHoraries>)regles.clone());
         reglesSelector.setAdapter(reglesSelectorAdaptador);
         setObservadorRegla(observadorLlistaRegles.get(reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem())));
         }
      }

    /**
     * Built from the adapter rather than observadorLlistaRegles, in selector order.
     */
    public ArrayList<persistencia.entitats.ReglesHoraries> getReglesHoraries()
       {
       ArrayList<persistencia.entitats.ReglesHoraries> res=new ArrayList<persistencia.entitats.ReglesHoraries>();
       for(int regla=0;regla<reglesSelectorAdaptador.getCount();regla++)
          res.add((persistencia.entitats.ReglesHoraries)reglesSelectorAdaptador.getItem(regla));
       return res;
       }
    
    public void setDataReferencia(Date data)
      {
      dataReferencia=data;
      }
    
    public Date getDataReferencia()
      {
      return dataReferencia;
      }
    
    /**
     * Empties the rules only. The editors, nomUsuari and numRegles keep their values.
     */
    public void ferClear()
       {
       observadorLlistaRegles.clear();
       reglesSelectorAdaptador.clear();
       }
 
   /**
    * The editors receive the rule's own Date and day objects, so the rule itself is where edits
    * are made. Days are filled in first, so all seven lookups below find an entry.
    */
   private void setObservadorRegla(persistencia.entitats.ReglesHoraries regla)
      {
      dataIniciPicker.setObservador(regla.getDataInici());
      dataFiPicker.setObservador(regla.getDataFi());
      if(regla.getDiesSetmana()==null)
         regla.setDiesSetmana(new ArrayList<DiaSetmana>());
      // Each weekday the rule lacks (all seven for a rule with no days) gets an unselected day
      // with an empty slot list, so every day widget has an entry to bind to.
      TreeMap<String,DiaSetmana> diesExistents=regla.montaUnArbreDiaSetmana();
      for(int nomDia=0;nomDia<7;nomDia++)  // recorrem els 7 dies de la setmana
         if(!diesExistents.containsKey(DiaSetmana.DIES[nomDia]))
            {
            DiaSetmana dia=new DiaSetmana();
            dia.getId().setClauReglaHoraria(regla.getId());  //  l'id d'aquest dia ha de tenir
                                                             //  el mateix id que la clau primaria que apunta a alguna regla horaria
            dia.getId().setDia(new StringBuilder(DiaSetmana.DIES[nomDia])); // assignem el nom del dia al seu atribut dia
            dia.getSeleccionat().setValorBoolea(false);  // marquem el checkbox del dia com a no seleccionat
            dia.setFrangesHoraries(new ArrayList<FranjaHoraria>());   // creem una llista buida de franges horaries pel dia
            regla.getDiesSetmana().add(dia);  //  afegim el dia a la llista de dies que tindrà la regla horaria
            }
      // Days are looked up by name; each weekday is there now. If two days share a name, the last
      // one wins.
      TreeMap<String,DiaSetmana> diesOrdenats=new TreeMap<String,DiaSetmana>();
      // Keys are taken from each day's name, so the fixed names looked up below find a day only if
      // DiaSetmana.DIES uses these same strings.
      for(DiaSetmana diaSet:regla.getDiesSetmana())
         diesOrdenats.put(diaSet.getId().getDia().toString(), diaSet);
      // Each day editor gets the day's slot list, name, selection flag and id from the rule; the
      // cast requires the slot list to be an ArrayList.
      DiaSetmana intervalDia=diesOrdenats.get("Dilluns");
      dilluns.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Dimarts");
      dimarts.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Dimecres");
      dimecres.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Dijous");
      dijous.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Divendres");
      divendres.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Dissabte");
      dissabte.
         setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      intervalDia=diesOrdenats.get("Diumenge");
      diumenge.setObservador((ArrayList<FranjaHoraria>)intervalDia.getFrangesHoraries(),intervalDia.getId().getDia(),intervalDia.getSeleccionat(),intervalDia.getId());
      }
   }
