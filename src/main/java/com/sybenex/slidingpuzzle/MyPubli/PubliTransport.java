package com.sybenex.slidingpuzzle.MyPubli;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class PubliTransport {

    @Expose private String api = null;		        // String	- Identificador de l'operació
    @Expose private String result = null;		    // String	- ok/error
    @Expose private String newPackage = null;		// String	- Nom del nou paquet de l'aplicació
    @Expose private String publiNetwork = null;		// String	- Nom del proveidor de la publicitat
    @Expose private String variables = null;		// String	- Llista de variables (clau=valor per línia)
    @Expose private int versio = 0;		            // int		- Versió gestionada dins del servidor


    public PubliTransport() {}

    // Getters i Setters
    public String	getApi(){ return api; }
    public String	getResult(){ return result; }
    public String	getPackage(){ return newPackage; }
    public String	getPubliNetwork(){ return publiNetwork; }
    public String	getVariables(){ return variables; }
    public int		getVersio(){ return versio; }

    public void		setApi(String ref){ api = ref; }
    public void		setResult(String ref){ result = ref; }
    /**
     * These setters store StringUtils.notEmpty(ref). Gson writes the fields directly and does not
     * pass through them.
     */
    public void		setPackage(String ref){ newPackage = StringUtils.notEmpty(ref); }
    public void		setPubliNetwork(String ref){ publiNetwork = StringUtils.notEmpty(ref); }
    public void		setVariables(String ref){ variables = StringUtils.notEmpty(ref); }
    public void		setVersio(int ref){ versio = ref; }

    /**
     * Nulls the elements in place and leaves the array length unchanged.
     */
    public void clearArray(Object[] obj){
        if (obj != null){
            //TODO: Esborrar tots els enters, doubles, String...
            for (int i=0; i < obj.length; i++){
                obj[i] = null;
            }
        }
    }

    /**
     * versio is left unchanged.
     */
    public void clear(){
        //TODO: Esborrar tots els enters, doubles, String...
        api = null;
        result = null;
        newPackage = null;
        publiNetwork = null;
        variables = null;
    }

}
