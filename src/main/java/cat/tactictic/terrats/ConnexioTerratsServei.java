/*
 * Runs a bound Android service that owns one ConnexioTerrats and relays traffic between clients
 * and that connection through Messenger messages. Messages from a client queue outgoing commands,
 * or change the symmetric key or the encryption role. Each change observed in the connection
 * becomes an ENVIAR_COMANDA message. That message carries either the received command or a Hola
 * reporting success, an exception or a disconnection. Replies go to the last client's replyTo
 * Messenger, or to MainActivity.missatgerServeiTerrats when client is null.
 */
package cat.tactictic.terrats;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Observable;
import java.util.Observer;

import javax.crypto.SecretKey;

import protocol.Comanda;
import protocol.ExcepcioTerrat;
import protocol.Rol;
import protocol.comandes.Hola;

/**
 * Servei que gestiona i processa l'entrada i sortida d'una connexió a un socket
 * 
 * 
 */
public class ConnexioTerratsServei extends Service implements Observer {

	Messenger messenger;
	ConnexioTerrats connexioTerrats;
	/**
	 * Holds the replyTo of the last handled message; it stays null until a client writes, so
	 * update falls back to MainActivity's messenger.
	 */
	Messenger client;

	/**
	 * Constant per identificar un missatge que porta una comanda
	 */
	public static final int ENVIAR_COMANDA = 1;
	
	/**
	 * Constant per identificar un canvi de la clau simètrica
	 */
	public static final int CANVI_CLAU_SIMETRICA = 2;
	public static final int CANVI_MODE_COMUNICACIO = 3;

	public static final String CLAU_SIMETRICA = "ClauSimetrica";
	public static final String COMANDA = "Comanda";
	public static final String ROL = "Rol";

	public ConnexioTerratsServei() {

		// The handler is tied to the looper of the thread that builds the service, so client
		// messages are handled on that thread.
		messenger = new Messenger(new EntradaMissatges());
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		// Passing this as observer registers the service before connecting, so the first
		// connection notification is not missed.
		connexioTerrats = new ConnexioTerrats(this, this);
		System.out.println("connectar socket");
		connexioTerrats.connectarSocket();
		System.out.println("engegar cua entrada");
		connexioTerrats.engegarCuaEntrada();
		System.out.println("engegar cua sortida");
		connexioTerrats.engegarCuaSortida();
	}

	@Override
	public void onDestroy() {
		// With no client left, the service stops observing the connection and closes its socket
		connexioTerrats.deleteObserver(this);
		connexioTerrats.desconnectarSocket();
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {

		System.out
				.println("ConnexioTerratsServei: s'ha observat un canvi");

			// Update runs on the connection's worker threads. A pending received command takes
			// priority; otherwise the notification reports an error or a state change.
			if(!connexioTerrats.isHaEntratComanda() && !((ConnexioTerrats)observable).isHaEntratComanda()){
				// The flag is cleared before reporting, so a later notification does not report
				// the same exception again.
				if(connexioTerrats.isHiHaHagutExcepcio()){
					connexioTerrats.setHiHaHagutExcepcio(false);
					
					Hola h=new Hola();
					h.setResultat(false);
					h.setExcepcio(connexioTerrats.getExcepcio());
					
					Bundle b = new Bundle();
					b.putSerializable(COMANDA, h);
					Message m = new Message();
					m.what = ENVIAR_COMANDA;
					m.setData(b);
					if (client != null) {
						try {
							client.send(m);
						} catch (RemoteException e) {
	
						}
					} else {
						if (MainActivity.missatgerServeiTerrats != null) {
							try {
								MainActivity.missatgerServeiTerrats.send(m);
							} catch (RemoteException e) {
	
							}
						}
					}
					
				}else if(connexioTerrats.comparaSequencia(ConnexioTerrats.SEQUENCIA_CONNECTAT)){
					// This branch is reached after the connect task's final notification, once the
					// state is connectat.
					System.out.println("Rebut socket connectat");
					
					Hola h=new Hola();
					h.setResultat(true);
					
					Bundle b = new Bundle();
					b.putSerializable(COMANDA, h);
					Message m = new Message();
					m.what = ENVIAR_COMANDA;
					m.setData(b);
					if (client != null) {
						try {
							client.send(m);
						} catch (RemoteException e) {
	
						}
					} else {
						if (MainActivity.missatgerServeiTerrats != null) {
							try {
								MainActivity.missatgerServeiTerrats.send(m);
							} catch (RemoteException e) {
	
							}
						}
					}
					
					
				}else{
					
					// Any other state, such as desconnectat after a queue thread ends, is reported
					// as a failed Hola.
					Hola h=new Hola();
					h.setResultat(false);
					h.setExcepcio(new ExcepcioTerrat("S'ha desconnectat", null));
					
					Bundle b = new Bundle();
					b.putSerializable(COMANDA, h);
					Message m = new Message();
					m.what = ENVIAR_COMANDA;
					m.setData(b);
					if (client != null) {
						try {
							client.send(m);
						} catch (RemoteException e) {
	
						}
					} else {
						if (MainActivity.missatgerServeiTerrats != null) {
							try {
								MainActivity.missatgerServeiTerrats.send(m);
							} catch (RemoteException e) {
	
							}
						}
					}
					
				}
				
			}else {
				System.out.println("ConnexioTerratsServei: ha entrat");
				// The flag is reset before polling. The poll takes the oldest queued command, or
				// null if the queue is already empty.
				connexioTerrats.setHaEntratComanda(false);
	
				Bundle b = new Bundle();
				b.putSerializable(COMANDA, connexioTerrats.getComandaEntrant());
				Message m = new Message();
				m.what = ENVIAR_COMANDA;
				m.setData(b);
				System.out.println("ConnexioTErratsServei: a punt d'enviar");
				if (client != null) {
					try {
						client.send(m);
					} catch (RemoteException e) {
						System.out
								.println("ConnexioTerratsServei: error enviant al client");
					}
				} else {
					if (MainActivity.missatgerServeiTerrats != null) {
						try {
							MainActivity.missatgerServeiTerrats.send(m);
						} catch (RemoteException e) {
	
						}
					}
				}

			}


	}

	class EntradaMissatges extends Handler {

		Bundle b = null;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ENVIAR_COMANDA:
				// Every message overwrites client with its replyTo, so replies go to whichever
				// client wrote last; a message without replyTo resets it to null.
				client = msg.replyTo;
				System.out.println("ConnexioTerratsServei: client: " + client);
				b = msg.getData();
				Comanda c = (Comanda) b.getSerializable(COMANDA);

				connexioTerrats.setComandaSortint(c);

				break;
			case CANVI_CLAU_SIMETRICA:
				client = msg.replyTo;
				b = msg.getData();

				// The bundle must hold a serialised SecretKey. It replaces the key of rolClient,
				// which is static and therefore shared by every ConnexioTerrats.
				connexioTerrats.setClauSimetrica((SecretKey) b.getSerializable(CLAU_SIMETRICA));

				break;
			case CANVI_MODE_COMUNICACIO:
				client = msg.replyTo;
				b = msg.getData();

				// setModeEncriptat copies the current key into the new role before swapping, so
				// changing the mode keeps the key.
				connexioTerrats.setModeEncriptat((Rol) b.getSerializable(ROL));

				break;
			default:
				System.out.println(
						"ConnexioTerratsServei: entradaMissatges no coincideix what");
				break;
			}

		}

	}

}
