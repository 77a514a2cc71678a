.class public Lcom/example/app/Calc;
.super Ljava/lang/Object;

.field public total:I

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public static twice(I)I
    .registers 2
    add-int v0, p0, p0
    return v0
.end method

.method public sum([I)I
    .registers 6
    const/4 v0, 0
    const/4 v1, 0
    array-length v2, p1
    :loop
    if-ge v1, v2, :done
    aget v3, p1, v1
    add-int/2addr v0, v3
    add-int/lit8 v1, v1, 1
    goto :loop
    :done
    iput v0, p0, Lcom/example/app/Calc;->total:I
    return v0
.end method
