/*
 * Lists the communication ports seen by the gnu.io serial library. getPuertos filters the ports by
 * type for selection lists. getArrayPorts returns that list as an array. ListaPuertos prints every
 * port with its type and whether another program owns it.
 */
package es.caldevel.boxoffice.util;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PuertosUtil {

  public static List<String> getPuertos(Integer tipo) {
      List<String> resultado= new ArrayList<String>();
      // "EMPTY" is always the first entry, so the result holds at least one element even when no
      // port matches or listing fails.
      resultado.add("EMPTY");
      try {
              Integer tipoPuertoBuscado = tipo;
              //Recogemos todos los puertos que podamos encontrar
              Enumeration<?> listaPort = CommPortIdentifier.getPortIdentifiers();
              // A null type means serial ports.
              if (tipo == null){
                      tipoPuertoBuscado = CommPortIdentifier.PORT_SERIAL;
              }
              //Vamos iterando entre cada uno de ellos y guardando los del tipo buscado
              while (listaPort.hasMoreElements()) {
                      CommPortIdentifier idPort = (CommPortIdentifier) listaPort.nextElement();
                      // The Integer is unboxed and compared with the int port type, so only ports
                      // of exactly that type are kept.
                      if (idPort.getPortType() == tipoPuertoBuscado) {
                              resultado.add(idPort.getName());
                      }
              }
      } catch (Exception error) {
              error.printStackTrace();
      }
      return resultado;
  }


  public static String [] getArrayPorts(Integer tipo){
          String [] result = null;
          List<String> list = getPuertos(tipo);
          // Because getPuertos always adds "EMPTY", this branch always runs and the array starts
          // with "EMPTY".
          if (list!=null && !list.isEmpty()){
                  result = new String[list.size()];
                  result = list.toArray(result);
          }
          return result;
  }




  /**
   * Labels serial and parallel ports by standard and marks every other type as unknown. It then
   * adds the owner's name or "DISPONIBLE" and prints the report to standard output.
   */
  public static void ListaPuertos() {
          Enumeration<?> listaPort = CommPortIdentifier.getPortIdentifiers();
          StringBuilder lista = new StringBuilder();
          lista.append("Los puertos disponibles son:\n\n");

          while (listaPort.hasMoreElements()) {
                  CommPortIdentifier idPort = (CommPortIdentifier) listaPort.nextElement();		
                  lista.append("PUERTO: ").append(idPort.getName()).append(" ");
                  if (idPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                          lista.append("RS-232 (").append(idPort.getPortType()).append(")");
                  } else if (idPort.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
                          lista.append("IEEE 1284 (").append(idPort.getPortType()).append(")");
                  } else {
                          lista.append("Tipo de puerto desconocido");
                  }
                  if (idPort.isCurrentlyOwned()) {
                          lista.append("OCUPADO por: ").append(idPort.getCurrentOwner());
                  } else {
                          lista.append("DISPONIBLE");
                  }
                  lista.append("\n---------------------------------------------\n");
          }
          System.out.println(lista.toString());
  }
}
