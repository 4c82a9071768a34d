package cat.tactictic.terrats;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import protocol.Comanda;
import protocol.ExcepcioTerrat;
import protocol.Rol;
import protocol.comandes.Adeu;
import protocol.rols.ClientPreEncriptacio;

/**
 * Classe que gestiona la connexió amb el servidor.
 * <br>
 * Amb aquesta classe s'envien les comandes al servidor amb {@link ConnexioTerrats#setComandaSortint(Comanda)} i s'obtenen les comandes que envia el servidor al client amb {@link ConnexioTerrats#getComandaEntrant()}. La classe que consulta les comandes de la cua de recepció s'ha de registrar com a Observer amb el mètode {@link #nouObserver(Observer)}
 *
 */
public class ConnexioTerrats extends Observable {

	public static String SSL_ALGORITME = "TLS";
	public static String SSL_PROVEIDOR = "BCJSSE";
	public static String SEQUENCIA_CONNECTANT = "connectant";
	public static String SEQUENCIA_CONNECTAT = "connectat";
	public static String SEQUENCIA_ERROR = "error";
	public static String SEQUENCIA_DESCONNECTAT = "desconnectat";

	protected static Rol rolClient = new ClientPreEncriptacio();

	protected Context context;
	protected ConcurrentLinkedQueue<Comanda> comandesEntrants = new ConcurrentLinkedQueue<Comanda>();
	protected ConcurrentLinkedQueue<Comanda> comandesSortints = new ConcurrentLinkedQueue<Comanda>();
	protected String sequencia;

	protected Socket socket = null;
	protected Future filEntrada = null, filSortida = null;
	protected BufferedReader br = null;
	protected PrintWriter ps = null;
	transient protected Handler planificador = new Handler();
	protected ExcepcioTerrat excepcio = new ExcepcioTerrat(
			"No hi ha hagut excepció", null);
	protected boolean haEntratComanda = false;

	protected boolean hiHaHagutExcepcio = false;

	protected String xifrador = "";

	/**
	 * Creador amb el contexte d'on es creei la instancia
	 * 
	 * @param context
	 *            contexte de la instancia
	 */
	public ConnexioTerrats(Context context) {
		this.context = context;
		setSequencia(SEQUENCIA_DESCONNECTAT);
	}

	/**
	 * Creador amb el context d'on es crei la instancia i un observador
	 * 
	 * @param context
	 *            context de la instancia
	 * @param observador
	 *            observador de la instancia
	 */
	public ConnexioTerrats(Context context, Observer observador) {
		this.context = context;
		setSequencia(SEQUENCIA_DESCONNECTAT);
		addObserver(observador);
	}

	/**
	 * Afegir un observador
	 * 
	 * @param o
	 *            nou observador
	 */
	public void nouObserver(Observer o) {
		addObserver(o);
	}

	/**
	 * esborrar un observador
	 * 
	 * @param o
	 *            observador a esborrar
	 */
	public void esborraObserver(Observer o) {
		deleteObserver(o);
	}

	protected ConnexioTerrats(Parcel in) {
		setSequencia(in.readString());
		haEntratComanda = in.readByte() != 0;
	}

	/**
	 * Conectar-se al servidor
	 */
	public void connectarSocket() {

		xifrador = "";
		if (new File(context.getFilesDir() + "/propietats").exists()) {
			// obtinc el xifrador de les propietats
			Properties p = new Properties();
			try (FileInputStream fitxer = new FileInputStream(context.getFilesDir()
					+ "/propietats")) {
				p.load(fitxer);
				xifrador = p.getProperty("xifrador");

				if (xifrador == null) {
					xifrador = "";
				}
			} catch (IOException e) {

			}
		}

		socket = null;
		setSequencia(SEQUENCIA_CONNECTANT);
		Executors.newCachedThreadPool().submit(new Runnable() {

			@Override
			public void run() {
				try {
					setSocket(new Socket(InetAddress.getByName("servidor-joc.example"),
							8440));
					setSequencia(SEQUENCIA_CONNECTANT);
				} catch (IOException e) {
					setSequencia(SEQUENCIA_ERROR);
					setExcepcio(
							"Error engegant la connexió amb el servidor", e);
					setHiHaHagutExcepcio(true);
					setChanged();
					notifyObservers();
				}

				if (comparaSequencia(SEQUENCIA_CONNECTANT)) {
					try {
						setPs(new PrintWriter(new OutputStreamWriter(
								getSocket().getOutputStream(), "UTF-8")));
					} catch (IOException e) {
						setSequencia(SEQUENCIA_ERROR);
						setExcepcio("Error creant flux de sortida", e);
						setHiHaHagutExcepcio(true);
						setChanged();
						notifyObservers();
					}
				}
				if (comparaSequencia(SEQUENCIA_CONNECTANT)) {
					try {
						
						InputStreamReader rx = new InputStreamReader(
								getSocket().getInputStream(), "UTF-8");
						setBr(new BufferedReader(rx));
					} catch (IOException e) {
						setSequencia(SEQUENCIA_ERROR);
						setExcepcio("Error creant flux d'entrada", e);
						setHiHaHagutExcepcio(true);
						setChanged();
						notifyObservers();
					}

				}

				if (!comparaSequencia(SEQUENCIA_ERROR)) {
					setSequencia(SEQUENCIA_CONNECTAT);
					setChanged();
					notifyObservers();
					System.out.println("Socket connectat");
				}
			}

		});

	}

	/**
	 * Iniciar el fil per controlar la cua d'entrada
	 */
	public void engegarCuaEntrada() {

		filEntrada = Executors.newCachedThreadPool().submit(new Runnable() {

			@Override
			public void run() {
				// espera activa fins que la connexió s'estableix o falla
				while (!comparaSequencia(SEQUENCIA_CONNECTAT)
						&& !comparaSequencia(SEQUENCIA_ERROR))
					;

				if (comparaSequencia(SEQUENCIA_CONNECTAT)) {

					System.out.println("Cua entrada: endavant");

					String missatge = "";
					boolean errorS = false;

					do {

						try {

							missatge = getBr().readLine();

						} catch (IOException e) {
							setHiHaHagutExcepcio(true);
							setExcepcio("ConnexioTerrats error entrada sortida", e);
							setChanged();
							notifyObservers();
							errorS = true;
						}

						if (!errorS && missatge != null) {

							Comanda c = null;
							// un error de conversió descarta la línia però no tanca la cua
							boolean errorConversio = false;
							try {
								System.out.println("Ha entrat una línia");
								c = Utilitats.base64GsonObjecte(missatge,
										rolClient.clonar());
								System.out.println("Rebuda comanda entrant "
										+ c.getNomComanda());

							} catch (IOException e) {

								errorConversio = true;

								setHiHaHagutExcepcio(true);
								setExcepcio("ConnexioTerrats error de conversió", e);
								setChanged();
								notifyObservers();

							}
							if (!errorConversio) {
								comandesEntrants.add(c);
								setHaEntratComanda(true);
								setChanged();
								notifyObservers();

							}

						} else {
							System.out.println("Hi ha hagut un error d'entrada");
						}

					} while (!errorS && missatge != null
							&& getSocket()!=null
							&& !getSocket().isClosed());

					setSequencia(SEQUENCIA_DESCONNECTAT);
					setChanged();
					notifyObservers();
				}
			}

		});

	}

	/**
	 * Iniciar el fil per la cua de sortida
	 */
	public void engegarCuaSortida() {

		filSortida = Executors.newCachedThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				System.out.println("Abans estat correcte");
				// espera activa fins que la connexió s'estableix o falla
				while (!comparaSequencia(SEQUENCIA_CONNECTAT)
						&& !comparaSequencia(SEQUENCIA_ERROR))
					;
				System.out.println("Estat correcte o error");

				if (comparaSequencia(SEQUENCIA_CONNECTAT)) {

					System.out.println("entra a la gestió de sortida");

					boolean tancaConnexio = false;
					do {
						if (isComandaSortint()) {
							System.out.println("Hi ha una comanda sortint");
							Comanda c = comandesSortints.poll();
							String base64 = null;
							boolean errorS = false;
							try {

								base64 = Utilitats.objecteGsonBase64(c,
										rolClient.clonar());

							} catch (IOException e) {

								errorS = true;
								System.out.println("Error conversió");
								System.out.println(e.getMessage());
								System.out.println(e.getCause());
								setHiHaHagutExcepcio(true);
								setExcepcio("Error enviant informació", e);
								setChanged();
								notifyObservers();

							}

							System.out.println("A punt d'enviar comanda");
							if (!errorS) {

								getPs().println(base64);
								getPs().flush();

								System.out.println("s'ha enviat la comanda "
										+ c.getNomComanda());

							}

							if (c instanceof Adeu) {
								tancaConnexio = true;
								desconnectarSocket();
							}

						}
					} while (!tancaConnexio
							&& getSocket() != null
							&& !getSocket().isClosed());

					
					setSequencia(SEQUENCIA_DESCONNECTAT);
					setChanged();
					notifyObservers();

				} else {
					System.out.println("No està connectat !!!!!!!!!!!!!!!!!!!");
				}

			}

		});
	}

	protected synchronized BufferedReader getBr() {
		return br;
	}

	protected synchronized void setBr(BufferedReader br) {
		this.br = br;
	}

	protected synchronized PrintWriter getPs() {
		return ps;
	}

	protected synchronized void setPs(PrintWriter ps) {
		this.ps = ps;
	}

	protected synchronized Socket getSocket() {
		return socket;
	}

	protected synchronized void setSocket(Socket socket) {
		this.socket = socket;
	}

	protected synchronized boolean comparaSequencia(String comp) {
		return sequencia.equals(comp);
	}

	protected synchronized void setSequencia(String sequencia) {
		this.sequencia = sequencia;
	}

	/**
	 * Obtenir l'estat de la connexió
	 * 
	 * @return estat de la connexió
	 */
	public synchronized String getSequencia() {
		return sequencia;
	}

	/**
	 * Obtenir l'excepció amb l'estat de la connexió
	 * 
	 * @return excepció amb l'estat de la connexió
	 */
	public synchronized ExcepcioTerrat getExcepcio() {
		return excepcio;
	}

	/**
	 * Enviar un toast
	 * 
	 * @param text
	 *            text del toast
	 */
	protected void enviaUnToastDesDeUnFilNou(final String text) {

		planificador.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

			}

		});

	}

	/**
	 * Enviar un toast des d'un altre context
	 * 
	 * @param c
	 *            altre context
	 * @param text
	 *            text del toast
	 */
	protected void enviaUnToastDesDeUnFilNou(final Context c, final String text) {

		planificador.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();

			}

		});

	}

	/**
	 * Tancar el socket
	 */
	public void desconnectarSocket() {

		if (getSocket() != null) {

			try {
				if (socket.getInputStream() != null) {
					// shutdownInput ends the reading thread's line without closing the socket,
					// so the output below can still be flushed
					socket.shutdownInput();
				}

				if (socket.getOutputStream() != null) {
					socket.getOutputStream().flush();
					socket.getOutputStream().close();
				}

				socket.close();
				setSequencia(SEQUENCIA_DESCONNECTAT);
			} catch (IOException e) {

				setSequencia(SEQUENCIA_ERROR);
				setExcepcio("Error tancant la connexio", e);
			}

			if (filEntrada != null) {
				filEntrada.cancel(true);
			}
			if (filSortida != null) {
				filSortida.cancel(true);
			}
			
			setSequencia(SEQUENCIA_DESCONNECTAT);

		}else{
			setSequencia(SEQUENCIA_DESCONNECTAT);
		}

	}

	/**
	 * Obtenir la comana entrant
	 * 
	 * @return comanda entrant
	 */
	public synchronized Comanda getComandaEntrant() {
		return comandesEntrants.poll();
	}

	protected synchronized void setComandaEntrant(Comanda c) {
		comandesEntrants.add(c);
	}

	/**
	 * Comprovar si hi ha una comanda entrant per poder ser consultada
	 * 
	 * @return true si hi ha una comanda
	 */
	public synchronized boolean isComandaEntrant() {
		return !comandesEntrants.isEmpty();
	}

	/**
	 * Afegir una comanda sortint
	 * 
	 * @param c
	 *            comanda a enviar al servidor
	 */
	public synchronized void setComandaSortint(Comanda c) {
		comandesSortints.add(c);
	}

	protected synchronized Comanda getComandaSortint() {
		return comandesSortints.poll();
	}

	protected synchronized boolean isComandaSortint() {
		return !comandesSortints.isEmpty();
	}

	/**
	 * Comprovar si ha entrat una comanda
	 * 
	 * @return true si ha entrat una comanda
	 */
	public synchronized boolean isHaEntratComanda() {
		return haEntratComanda;
	}

	/**
	 * Fixar si ha entrat una comanda
	 * 
	 * @param haEntratComanda
	 *            true si ha entrat una comanda
	 */
	public synchronized void setHaEntratComanda(boolean haEntratComanda) {
		this.haEntratComanda = haEntratComanda;
	}

	/**
	 * Comprovar si hi ha hagut una excepció
	 * 
	 * @return true si hi ha hagut un excepció
	 */
	public synchronized boolean isHiHaHagutExcepcio() {
		return hiHaHagutExcepcio;
	}

	/**
	 * Establir si ha hagut una excepció
	 * 
	 * @param hiHaHagutExcepcio
	 *            true si ha hagut una excepció
	 */
	public synchronized void setHiHaHagutExcepcio(boolean hiHaHagutExcepcio) {
		this.hiHaHagutExcepcio = hiHaHagutExcepcio;
	}

	/**
	 * Establir una excepció
	 * 
	 * @param missatge
	 *            missatge de l'excepció
	 * @param t
	 *            excepció
	 */
	public synchronized void setExcepcio(String missatge, Throwable t) {
		this.excepcio = new ExcepcioTerrat(missatge, t);
	}

	/**
	 * Establir la clau simètrica
	 * 
	 * @param clauSimetrica
	 *            nova clau simètrica
	 */
	public void setClauSimetrica(SecretKey clauSimetrica) {
		rolClient.setClauSimetrica(clauSimetrica);
	}

	/**
	 * Establir la clau simètrica
	 * 
	 * @param clauSimetrica
	 *            clau simètrica
	 */
	public void setClauSimetrica(byte[] clauSimetrica) {
		rolClient.setClauSimetrica(new SecretKeySpec(clauSimetrica, "AES"));
	}

	/**
	 * Obtenir la clau simètrica
	 * 
	 * @return clau simètrica
	 */
	public SecretKey getClauSimetrica() {
		return rolClient.getClauSimetrica();
	}

	/**
	 * Establir el mode de encriptat
	 * 
	 * @param rol
	 *            nou mode de la connexió
	 */
	public void setModeEncriptat(Rol rol) {

		rol.setClauSimetrica(rolClient.getClauSimetrica());

		rolClient = rol;
	}

	/**
	 * Obtenir el fil que controla l'entrada
	 * 
	 * @return fil que controla l'entrada
	 */
	public Future getFilEntrada() {
		return filEntrada;
	}

	/**
	 * Obtenir el fil que controla la sortida
	 * 
	 * @return fil que controla la sortida
	 */
	public Future getFilSortida() {
		return filSortida;
	}

}
