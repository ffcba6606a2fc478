/*
 * Adds up one user's sales and printed tickets over a window given as two longs.
 */
package es.caldevel.datos;

/**
 * La actividad de un usuario en la taquilla durante una ventana de tiempo.
 */
public class PosActivity {

	private Integer userId;
	private long beginningDate;
	private long endingDate;
	private int soldProducts;
	private int soldTickets;
	private double soldAmount;
	private int printedTickets;

	/**
	 * Each call adds to the totals, which start at zero. For example, (1, 2, 10.5) then (0, 1,
	 * 4.5) gives 1 product, 3 tickets and 15.0.
	 */
	public void incrementSellings(int products, int tickets, double amount) {
		soldProducts += products;
		soldTickets += tickets;
		soldAmount += amount;
	}

	public void incrementPrintedTickets(int tickets) {
		printedTickets += tickets;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setBeginningDate(long beginningDate) {
		this.beginningDate = beginningDate;
	}

	public long getEndingDate() {
		return endingDate;
	}

	public void setEndingDate(long endingDate) {
		this.endingDate = endingDate;
	}
}
