package unnamed;

public interface Transformer {
    /**
     * Implementations define how an Environment is resolved from a Request.
     */
    Environment resolve(Request request);

    Object apply(Object obj, ContinuationFunction continuationFunction);

    /**
     * chain and withRequest each return a Transformer.
     */
    Transformer chain(Transformer transformer);

    Transformer withRequest(Request request);
}
